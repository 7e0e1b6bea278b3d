#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs that Maven copied to $1/aar (target/aar),
# puts their classes into target/classes, then has Debian's aapt generate R for the app and for the AAR packages that read their
# own R, and pack the resources and assets for Robolectric (target/resources.ap_, test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-$PWD/target}
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes/com/android/tools" "$T/generated-sources/r"
res=() pkgs=()
for f in "$T"/aar/*.aar; do
  aar=${f%.aar}
  if [ ! -d "$aar" ]; then
    unzip -qo "$f" -d "$aar"
    # this aapt knows <item type="id"> but not the <id> tag of newer AARs, nor android:lStar (API 31):
    # core's styleable keeps its index name (ColorStateListItem_android_lStar) through a plain attr
    [ -d "$aar/res" ] && find "$aar/res" -name '*.xml' -path '*/values*' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
      -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#' {} +
  fi
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$T/classes"
  [ -d "$aar/res" ] && res+=(-S "$aar/res")
  if [ -s "$aar/R.txt" ] && [ -d "$aar/res" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n1)")
  fi
done
# AARs of the tests alone (androidx.test): their classes go to target/test-classes
mkdir -p "$T/test-classes"
for f in "$T"/aar-test/*.aar; do
  if [ ! -f "$T/aar/${f##*/}" ]; then
    unzip -qo "$f" classes.jar -d "${f%.aar}" && unzip -qo "${f%.aar}/classes.jar" -d "$T/test-classes"
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -I "$FW" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -A src/main/assets -J "$T/generated-sources/r" \
  ${extra:+--extra-packages "$extra"} -F "$T/resources.ap_"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=talvator.com.weather
PROPS
