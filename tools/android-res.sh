#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs that maven-dependency-plugin
# copied to target/aars, puts their classes on the class path (target/classes), and runs
# Debian's aapt over src/main/res and the AARs' res/ to make the R classes and the resource
# APK that Robolectric's binary resource mode reads (through test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# R classes that the first commit ships itself, and packages with no resources of their own
SKIP=" com.zenribex.dmsdk com.zenribex.commonutils com.tencent.bugly.nativecrashreport com.zenribex.airdiskhdd "
APP_EXTRA="com.dm.xunlei.udisk.wificonnect:com.galmevia.api:com.minolix.aodplayer"

mkdir -p $T/classes $T/aar $T/generated-sources/r $T/test-classes/com/android/tools
res_args=()
pkgs="$APP_EXTRA"
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -q -o "$jar" -x 'META-INF/*' -d $T/classes || [ $? = 11 ]; }
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    case "$SKIP" in *" $pkg "*) ;; *) pkgs="$pkgs:$pkg" ;; esac
  fi
done

manifest=src/main/AndroidManifest.xml
[ -f $manifest ] || manifest=tools/empty/AndroidManifest.xml
app_res=()
[ -d src/main/res ] && app_res=(-S src/main/res)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M $manifest "${app_res[@]}" "${res_args[@]}" "${assets[@]}" \
  -I $FRAMEWORK --extra-packages "$pkgs" \
  -J $T/generated-sources/r -F $T/resources.ap_

abs=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$abs/$manifest
android_resource_apk=$abs/$T/resources.ap_
android_merged_assets=$abs/src/main/assets
android_custom_package=com.zenribex.airdiskhdd
PROPS
