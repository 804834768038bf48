/*
 * Stand-in for the app's native library libmelrizo (the `native` getters of com.melrizo.player.App).
 * It returns stand-in values, not the product's: the keys are encrypted the way the app decrypts its
 * own (AesCipherUtil: AES/CBC/PKCS5, key from PBKDF2-HMAC-SHA1 of the AES password over the salt,
 * 1000 rounds, 128 bits; Base64), under the stand-in password, salt and IV below. Each key decrypts
 * to "standin-" followed by its getter's name, e.g. accessKeyId -> "standin-accessKeyId"; the
 * content server stand-in (stubs/server) checks the signatures of the socket handshake, signed
 * file downloads and usage uploads with those.
 * testCrash throws a RuntimeException, so the "crash app" menu item crashes the app.
 * Built by build/native.sh into <build dir>/native/libmelrizo.so.
 */
#include <jni.h>

#define GETTER(name, value) \
  JNIEXPORT jstring JNICALL Java_com_melrizo_player_App_##name(JNIEnv *env, jobject app) { \
    return (*env)->NewStringUTF(env, value); \
  }

GETTER(aesPassword, "standin-aes-password")
GETTER(aesSalt, "5374616e64496e53616c743132333435")
GETTER(aesIv, "5374616e64496e49763132333435363a")
GETTER(provisioningKey, "StandInProvKey16")
GETTER(provisioningIv, "StandInProvIv-16")
GETTER(accessKeyId, "FeyE7Rw1plPQ6pPBR7PHEvBBiLftP1kwC22OPFv/mfA=")
GETTER(accessKeyIdApiV5, "FeyE7Rw1plPQ6pPBR7PHEiYFpbB5BBGh6oFq3FjwWaw=")
GETTER(accessKeyIdWeb, "FeyE7Rw1plPQ6pPBR7PHEkV1L3wtyNWK6Lzr9XZrBQM=")
GETTER(accessKeyIdMdm, "FeyE7Rw1plPQ6pPBR7PHEpI9wbGyELLBxTYnlsQZEwY=")
GETTER(accessKeyIdPoP, "FeyE7Rw1plPQ6pPBR7PHEsBOlEfA9PcgLXcOZFffPxM=")
GETTER(secretAccessKey, "RwjZBt7QQg9/vaz5/gL7+BvC48hQr51M5Ee9HKHfCl4=")
GETTER(secretAccessKeyApiV5, "RwjZBt7QQg9/vaz5/gL7+Paq9SJAp1D9DSr8RfyCAbc=")
GETTER(secretAccessKeyPoP, "RwjZBt7QQg9/vaz5/gL7+EvRbVNjkqcAKm26UXkJfGA=")
GETTER(secretAccessKeyWeb, "RwjZBt7QQg9/vaz5/gL7+AlZwcr6hjUxP1WrS+p7vOQ=")
GETTER(secretAccessKeyMdm, "RwjZBt7QQg9/vaz5/gL7+LT7XkCmhk6aPzoaZvuhpS8=")
GETTER(secretKeyX96, "F/AfQ8uGvjy3mz9R7BQ5Zlq+buAslQONuOkuLcfPjTA=")
GETTER(secretKeyX96Prod, "F/AfQ8uGvjy3mz9R7BQ5Zp82QeyXWZjHrazihbhBLdw=")
GETTER(appUrlKeyApiV5, "Z4rwZG6q6xjtcN2y5pmb/CbFll4fPLaGsGOvZpsmOgI=")
GETTER(aericastUrlKeyApiV5, "hxj3suUegWJq+Ya0PxgjpbqNRSVpu1BDsfHNHwY70Rg=")

JNIEXPORT jstring JNICALL Java_com_melrizo_player_App_testCrash(JNIEnv *env, jobject app) {
  (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/RuntimeException"), "Test crash");
  return NULL;
}
