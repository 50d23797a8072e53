#!/bin/bash
# Unpacks the AARs that Maven copied to <build dir>/aar, puts their classes into <build dir>/classes and
# makes R.java (app and libraries) and the resource package with Debian's aapt.
# Usage: build/aapt.sh <build dir>   (Maven passes ${project.build.directory})
set -e
cd "$(dirname "$0")/.."
OUT=$(mkdir -p "$1" && cd "$1" && pwd)
X=$OUT/aar-x
mkdir -p "$X" "$OUT/classes" "$OUT/generated-sources/r" "$OUT/test-classes/com/android/tools"
RES=(-S src/main/res)
PKGS=com.client.adx.service
for a in "$OUT"/aar/*.aar; do
  d=$X/$(basename "$a" .aar)
  if [ ! -d "$d" ]; then
    unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$OUT/classes" -x 'META-INF/*'
    # aapt's API 29 framework has no android:lStar (core 1.7+): keep core's styleable field under another name;
    # and aapt knows no <id> tag (lifecycle-runtime 2.3)
    [ -f "$d/res/values/values.xml" ] && sed -i -e 's/name="android:lStar"/name="android_lStar" format="float"/' \
      -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/' "$d/res/values/values.xml"
  fi
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  PKGS=$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done
rm -rf "$OUT/generated-sources/r"; mkdir -p "$OUT/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$PKGS" \
  -J "$OUT/generated-sources/r" -F "$OUT/app.ap_"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$OUT/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.valtetro.controlcenterios
P
