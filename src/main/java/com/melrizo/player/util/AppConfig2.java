/*
 * Decrypts a set of paired credentials and an API suffix once, at construction, and exposes them
 * as final fields. Each encrypted value comes from the App singleton and passes through
 * AesCipherUtil.decrypt. The App instance must exist before this constructor runs.
 */
package com.melrizo.player.util;

import AppResources.DimenIds;

import com.melrizo.player.App;

public class AppConfig2 {
  public final String secretAccessKey;
  public final String accessKeyId;
  public final String secretAccessKeyPoP;
  public final String accessKeyIdPoP;
  public final String secretAccessKeyApiV5;
  public final String accessKeyIdApiV5;
  public final String apiSuffix;
  public final String secretAccessKeyWeb;
  public final String accessKeyIdWeb;
  public final String secretAccessKeyMdm;
  public final String accessKeyIdMdm;

  public AppConfig2() {
    App app = App.getInstance();
    secretAccessKey = AesCipherUtil.decrypt(app.secretAccessKey());
    accessKeyId = AesCipherUtil.decrypt(app.accessKeyId());
    secretAccessKeyPoP = AesCipherUtil.decrypt(app.secretAccessKeyPoP());
    accessKeyIdPoP = AesCipherUtil.decrypt(app.accessKeyIdPoP());
    secretAccessKeyApiV5 = AesCipherUtil.decrypt(app.secretAccessKeyApiV5());
    accessKeyIdApiV5 = AesCipherUtil.decrypt(app.accessKeyIdApiV5());
    // A boolean resource picks which encrypted URL key feeds apiSuffix, so the resulting suffix
    // depends on the build's resources rather than on runtime input.
    String urlKey = app.getResources().getBoolean(DimenIds.AericastBuild) ? app.aericastUrlKeyApiV5() : app.appUrlKeyApiV5();
    apiSuffix = AesCipherUtil.decrypt(urlKey);
    secretAccessKeyWeb = AesCipherUtil.decrypt(app.secretAccessKeyWeb());
    accessKeyIdWeb = AesCipherUtil.decrypt(app.accessKeyIdWeb());
    secretAccessKeyMdm = AesCipherUtil.decrypt(app.secretAccessKeyMdm());
    accessKeyIdMdm = AesCipherUtil.decrypt(app.accessKeyIdMdm());
  }
}
