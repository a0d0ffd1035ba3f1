#!/bin/bash
# Unpack AARs (Maven has no 'aar' unarchiver), put their classes.jar contents on the class path,
# compile app + AAR resources with aapt (v1) and write Robolectric's test_config.properties.
set -euo pipefail
BASE=$1; TARGET=$2; PLATFORM=$3
UNPACK=$TARGET/aar/unpacked
rm -rf "$UNPACK"; mkdir -p "$UNPACK" "$TARGET/classes" "$TARGET/aar-test-classes"
SARGS=(); PKGS=()
for f in "$TARGET"/aar/main/*.aar; do
  n=$(basename "$f" .aar); d=$UNPACK/main/$n; mkdir -p "$d"
  (cd "$d" && jar xf "$f")
  [ -f "$d/classes.jar" ] && (cd "$TARGET/classes" && jar xf "$d/classes.jar")
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$TARGET/classes" && jar xf "$j"); done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && SARGS+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS+=("$p")
done
rm -rf "$TARGET/classes/META-INF"
for f in "$TARGET"/aar/test/*.aar; do
  [ -f "$f" ] || continue
  n=$(basename "$f" .aar); d=$UNPACK/test/$n; mkdir -p "$d"
  (cd "$d" && jar xf "$f")
  [ -f "$d/classes.jar" ] && (cd "$TARGET/aar-test-classes" && jar xf "$d/classes.jar")
done
GEN=$TARGET/generated-sources/r; APKDIR=$TARGET/robolectric-res
rm -rf "$GEN"; mkdir -p "$GEN" "$APKDIR"
# Only the packages whose R the code reads (the app's, the SDK's, two absent libraries', and the
# support libraries whose classes reference their own R); the other AARs' R would only add bulk.
EXTRA=com.albeza.v2_pay_library:com.linkface.ocr:com.linkface.liveness
for p in "${PKGS[@]}"; do
  case $p in android.support.compat|android.support.constraint|android.support.coordinatorlayout|android.support.mediacompat|android.support.v7.appcompat|android.support.v7.recyclerview) EXTRA=$EXTRA:$p;; esac
done
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${SARGS[@]}" \
  -I "$PLATFORM" --extra-packages "$EXTRA" \
  -J "$GEN" -F "$APKDIR/resources.ap_"
mkdir -p "$APKDIR/assets"
CFG=$TARGET/generated-test-resources/robolectric/com/android/tools
mkdir -p "$CFG"
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)
cat > "$CFG/test_config.properties" <<PROPS
android_resource_apk=$APKDIR/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$APKDIR/assets
android_custom_package=$APP_PKG
PROPS
echo "prepare-aars: ${#PKGS[@]} AARs, R packages: $EXTRA"
