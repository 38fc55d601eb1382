#!/bin/sh
# Unpacks the AAR dependencies that Maven copied to <build folder>/aar-files: their classes go into
# classes, their resources are linked with the app's by aapt, which writes R for the app, for each
# library package and for the packages given as the second argument, and resources.ap_.
set -e
top=$(pwd)
cd "$1"
rm -rf aar && mkdir -p aar classes generated-sources/r test-classes/com/android/tools
res="" pkgs="$2"
for f in aar-files/*.aar; do
  d=aar/$(basename "$f" .aar)
  mkdir -p "$d" && (cd "$d" && jar xf "../../$f")
  [ -f "$d/classes.jar" ] && (cd classes && jar xf "../$d/classes.jar")
  if [ -d "$d/res" ]; then
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
assets=""
[ -d "$top/src/main/assets" ] && assets="-A $top/src/main/assets"
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" $res \
  $assets -I /usr/share/android-framework-res/framework-res.apk \
  -J generated-sources/r -F resources.ap_ --extra-packages "${pkgs#:}"
cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
PROPS
