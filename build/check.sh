#!/bin/bash
# Developer check for work in progress, in a build folder of one's own (no Maven run):
# regenerates R with aapt, compiles every main source that compiles (files with errors are dropped,
# and the rest compiled again, until it is clean), prints the errors of the dropped files, compiles the
# tests and runs the given test classes under Robolectric.
# usage: build/check.sh OUT_DIR [TestClass ...]     (needs one `mvn -B test` in target/ first)
set -u
cd "$(dirname "$0")/.."
OUT=$(realpath -m "$1"); shift
mkdir -p "$OUT"; [ -e "$OUT/aar-files" ] || ln -s "$PWD/target/aar-files" "$OUT/aar-files"
[ -s target/classpath.txt ] || mvn -B -q -o dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >/dev/null
bash build/android-resources.sh "$OUT" > "$OUT/aapt.log" 2>&1 || { cat "$OUT/aapt.log"; exit 1; }
bash build/native.sh "$OUT" || exit 1
CP="$(cat target/classpath.txt):$OUT/classes"
find src/main/java "$OUT/generated-sources/r" stubs/truetime/src stubs/rtsp/src -name '*.java' | sort > "$OUT/sources.txt"
: > "$OUT/errors.txt"
while true; do
  rm -rf "$OUT/javac"; mkdir -p "$OUT/javac"
  javac -nowarn -proc:none -Xmaxerrs 100000 -encoding UTF-8 -d "$OUT/javac" -cp "$CP" @"$OUT/sources.txt" > "$OUT/javac.log" 2>&1 && break
  grep -E '^[^ ].*\.java:[0-9]+: error:' "$OUT/javac.log" | cut -d: -f1 | sort -u > "$OUT/bad.txt"
  [ -s "$OUT/bad.txt" ] || { cat "$OUT/javac.log"; exit 1; }
  cat "$OUT/javac.log" >> "$OUT/errors.txt"
  grep -vxFf "$OUT/bad.txt" "$OUT/sources.txt" > "$OUT/s2.txt"; mv "$OUT/s2.txt" "$OUT/sources.txt"
done
cp -r "$OUT/javac/." "$OUT/classes/"
echo "compiled: $(grep -c '^src/main/java' "$OUT/sources.txt") files; dropped: $(find src/main/java -name '*.java' | grep -vxFf "$OUT/sources.txt" | wc -l) (their errors: $OUT/errors.txt)"
find src/main/java -name '*.java' | grep -vxFf "$OUT/sources.txt" | sort > "$OUT/dropped.txt"
python3 ../shared/limits . 2>/dev/null | grep "first-commit lines"
[ $# -gt 0 ] || exit 0
mkdir -p "$OUT/test-classes"
javac -nowarn -proc:none -encoding UTF-8 -d "$OUT/test-classes" -cp "$CP:$OUT/test-classes" $(find src/test/java stubs/server/src -name '*.java') || exit 1
cp -r src/test/resources/. "$OUT/test-classes/" 2>/dev/null
java -Drobolectric.usePreinstrumentedJars=false -Djava.library.path="$OUT/native" -cp "$OUT/test-classes:$CP" org.junit.runner.JUnitCore "$@"
