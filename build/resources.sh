#!/bin/bash
# Unpacks the AAR dependencies that Maven copied into target/aar (and target/aar-test), puts their
# classes beside the app's (and the tests'), and has aapt compile the resources into R.java and
# target/resources.ap_ for Robolectric.
set -e
cd "$(dirname "$0")/.."
t=target
libres=() packages=()
classes() { unzip -qo "$1" -d "$2" -x 'META-INF/*' || [ $? = 11 ]; }
for aar in $t/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  classes "$d/classes.jar" $t/classes
  [ -d "$d/res" ] && libres+=(-S "$d/res")
  [ -s "$d/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
for aar in $t/aar-test/*.aar; do
  [ -f "$t/aar/${aar##*/}" ] && continue
  unzip -qo "$aar" classes.jar -d "${aar%.aar}"
  classes "${aar%.aar}/classes.jar" $t/test-classes
done
mkdir -p $t/generated-sources/r
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -0 mp3 -M src/main/AndroidManifest.xml -S src/main/res "${libres[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_ ${extra:+--extra-packages $extra}
# the tree holds its own Manifest.java (the custom permissions), which aapt would write again
rm -f $t/generated-sources/r/com/selrilia/qlink/Manifest.java
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.selrilia.qlink
END
