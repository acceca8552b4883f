#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar/<scope>/, puts their classes on
# the class path (target/classes, or target/test-classes for test-scope AARs), and runs Debian's aapt
# to generate R for the app and for each library, plus the binary resources Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/aar-x"
res_args=()
packages=()
for scopedir in "$T"/aar/*/; do
  scope=$(basename "$scopedir")
  dest="$T/classes"
  [ "$scope" = test ] && dest="$T/test-classes"
  for aar in "$scopedir"*.aar; do
    [ -e "$aar" ] || continue
    x="$T/aar-x/$(basename "$aar" .aar)"
    if [ ! -d "$x" ]; then
      mkdir -p "$x" && (cd "$x" && jar xf "$(realpath "$OLDPWD/$aar")")
      for j in "$x"/classes.jar "$x"/libs/*.jar; do
        [ -e "$j" ] && (cd "$dest" && jar xf "$(realpath "$OLDPWD/$j")")
      done
      rm -rf "$dest/META-INF"
      # aapt v1 does not take <id name="x"/> in values.
      [ -d "$x/res" ] && find "$x/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
    fi
    [ "$scope" = test ] && continue
    if [ -s "$x/R.txt" ]; then
      [ -d "$x/res" ] && res_args+=(-S "$x/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${res_args[@]}" "${assets[@]}" --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.phoneflash.led.noncallflash
PROPS
