#!/usr/bin/env bash
# Android build step for Maven (exec-maven-plugin, generate-sources phase).
# Needs: bash, unzip, aapt, framework-res.apk
#   (Debian: apt-get install -y aapt android-framework-res unzip)
# 1. unpacks every AAR listed by dependency:build-classpath into target/android/aar/<name>/
#    and extracts its classes.jar (+ libs/*.jar) into target/classes (main AARs)
#    or target/test-classes (test-only AARs, e.g. androidx.test:monitor)
# 2. runs aapt v1 once: R.java for the app package + every AAR package + EXTRA_R_PACKAGES
#    (target/generated-sources/aapt) and the binary resource APK target/android/resources.ap_
#    (skipped when no input changed, so R.java keeps its timestamp)
# 3. writes target/test-classes/com/android/tools/test_config.properties for Robolectric
set -euo pipefail
: "${BASEDIR:?}" "${BUILD_DIR:?}" "${APP_PACKAGE:?}"
EXTRA_R_PACKAGES="${EXTRA_R_PACKAGES:-}"
FRAMEWORK_RES="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
AAPT="${AAPT:-aapt}"
MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
ANDROID_DIR="$BUILD_DIR/android"
GEN_DIR="$BUILD_DIR/generated-sources/aapt"
CLASSES="$BUILD_DIR/classes"
TEST_CLASSES="$BUILD_DIR/test-classes"
mkdir -p "$ANDROID_DIR" "$CLASSES" "$TEST_CLASSES"

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip not found: apt-get install -y unzip" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES: apt-get install -y android-framework-res" >&2; exit 1; }

# dependency:build-classpath writes one ':'-separated line without a trailing newline
read_list() { if [ -s "$1" ]; then { tr ':' '\n' < "$1"; echo; } | sed '/^$/d'; fi; }

unpack() { # $1 = .aar file, $2 = directory that receives its classes; sets AAR_DIR
  local aar="$1" dest="$2" name dir stamp jar
  # <last group segment>-<artifactId>-<version>: android.arch.core:runtime and
  # android.arch.lifecycle:runtime are both runtime-1.1.1.aar
  name="$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")-$(basename "$aar" .aar)"
  dir="$ANDROID_DIR/aar/$name"
  if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qq -o "$aar" -d "$dir"
    touch "$dir/.unpacked"
  fi
  stamp="$dest/META-INF/aar-classes/$name"
  if [ ! -f "$stamp" ] || [ "$dir/.unpacked" -nt "$stamp" ]; then
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qq -o "$jar" -d "$dest"; fi
    done
    rm -f "$dest/META-INF/MANIFEST.MF"
    mkdir -p "$(dirname "$stamp")"; touch "$stamp"
  fi
  AAR_DIR="$dir"
}

res_args=()
[ -d "$BASEDIR/src/main/res" ] && res_args+=(-S "$BASEDIR/src/main/res")   # first -S wins
packages=()
while read -r aar; do
  unpack "$aar" "$CLASSES"
  # androidx AARs (pulled in by Play services / Firebase) repeat the support library's attrs in
  # other formats: their R is still generated from the support library's resources of the same names
  case "$aar" in
    */androidx/*) ;;
    *) if [ -d "$AAR_DIR/res" ] && [ -n "$(ls -A "$AAR_DIR/res")" ]; then res_args+=(-S "$AAR_DIR/res"); fi ;;
  esac
  pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$AAR_DIR/AndroidManifest.xml" | head -1)"
  [ -n "$pkg" ] && packages+=("$pkg")
done < <(read_list "$ANDROID_DIR/main-aars.txt")

while read -r aar; do
  unpack "$aar" "$TEST_CLASSES"
done < <(read_list "$ANDROID_DIR/test-aars.txt")

IFS=':' read -r -a extra <<< "$EXTRA_R_PACKAGES"
packages+=("${extra[@]}")
extra_packages="$(printf '%s\n' "${packages[@]}" | sed '/^$/d' | grep -vx "$APP_PACKAGE" | sort -u | paste -sd: -)"

asset_args=()
[ -d "$BASEDIR/src/main/assets" ] && asset_args+=(-A "$BASEDIR/src/main/assets")

# skip aapt when nothing it reads has changed
inputs="$( { find "$MANIFEST" "$BASEDIR/src/main/res" "$BASEDIR/src/main/assets" -type f -printf '%p %T@ %s\n' 2>/dev/null | sort
             printf '%s\n' "${res_args[@]}" "$APP_PACKAGE" "$extra_packages" "$FRAMEWORK_RES"
             cat "$0"; } | md5sum | cut -d' ' -f1 )"
if [ -f "$ANDROID_DIR/resources.ap_" ] && [ -f "$GEN_DIR/${APP_PACKAGE//.//}/R.java" ] \
   && [ "$(cat "$ANDROID_DIR/aapt.inputs" 2>/dev/null)" = "$inputs" ]; then
  echo "android-build: resources up to date"
else
  rm -rf "$GEN_DIR" "$ANDROID_DIR/aapt.inputs"; mkdir -p "$GEN_DIR"
  "$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
    -M "$MANIFEST" \
    -I "$FRAMEWORK_RES" \
    "${res_args[@]}" "${asset_args[@]}" \
    -J "$GEN_DIR" \
    --custom-package "$APP_PACKAGE" \
    --extra-packages "$extra_packages" \
    -F "$ANDROID_DIR/resources.ap_"
  echo "$inputs" > "$ANDROID_DIR/aapt.inputs"
  echo "android-build: $(find "$GEN_DIR" -name R.java | wc -l) R.java files, resources.ap_ $(stat -c %s "$ANDROID_DIR/resources.ap_") bytes"
fi

mkdir -p "$TEST_CLASSES/com/android/tools"
cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$ANDROID_DIR/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
