#!/bin/sh
# Android steps that Maven has no plugin for (no Android SDK needed):
#  1. unzip every AAR that maven-dependency-plugin copied to <build>/aar/{main,test}/ into
#     <build>/aars/<name>/; unzip their classes.jar (+ libs/*.jar) into <build>/aar-classes/{main,test}
#     (kotlinc's class path) and copy those into <build>/classes and <build>/test-classes
#     (javac's and surefire's class path). "test" holds test-only AARs such as androidx.test:monitor.
#  2. aapt (Debian, v10) compiles src/main/res with the res/ (and assets/) of every main AAR:
#       <build>/generated-sources/r   R.java for the app package and each AAR package (same ids)
#       <build>/android/resources.ap_ binary resources + manifest + assets, for Robolectric
#  3. writes com/android/tools/test_config.properties for Robolectric
#  4. copies <src/main>/java to <build>/main-java, less the files that build-holdout.txt (beside
#     src/) holds out of the build until they compile
# usage: android-build.sh <app-package> <src/main dir> <build dir> <framework-res.apk>
set -eu
APP_PACKAGE=$1; SRC_MAIN=$2; BUILD=$3; FRAMEWORK=$4
# packages whose R class is generated too: the base library's, which lives in the app's res/
EXTRA="com.landetia.dutils"

JAVA_OUT="$BUILD/main-java"
rm -rf "$JAVA_OUT"
cp -R "$SRC_MAIN/java" "$JAVA_OUT"
HOLDOUT="$SRC_MAIN/../../build-holdout.txt"
if [ -f "$HOLDOUT" ]; then
  sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$HOLDOUT" | while read -r f; do
    [ -z "$f" ] || rm -f "$JAVA_OUT/$f"
  done
fi

AARS="$BUILD/aars"
GEN="$BUILD/generated-sources/r"
OUT="$BUILD/android"
CFG="$BUILD/generated-test-resources/robolectric/com/android/tools"
rm -rf "$AARS" "$GEN" "$OUT" "$BUILD/aar-classes"
mkdir -p "$AARS" "$GEN" "$OUT" "$CFG"

extract() { # <archive> <dest dir>
  if command -v unzip >/dev/null 2>&1; then
    unzip -qo "$1" -d "$2"
  else
    a=$(cd "$(dirname "$1")" && pwd)/$(basename "$1")
    (cd "$2" && jar xf "$a")
  fi
}

set -- -S "$SRC_MAIN/res"
for scope in main test; do
  [ -d "$BUILD/aar/$scope" ] || continue
  CLASSES="$BUILD/aar-classes/$scope"
  mkdir -p "$CLASSES"
  for f in "$BUILD/aar/$scope"/*.aar; do
    [ -f "$f" ] || continue
    name=$(basename "$f" .aar)
    dir="$AARS/$name"
    mkdir -p "$dir"
    extract "$f" "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && extract "$jar" "$CLASSES"
    done
    [ "$scope" = main ] || continue
    pkg=$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p')
    # androidx.cardview's R class is the project's own source file (src/main/java/androidx/cardview)
    if [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && [ "$pkg" != androidx.cardview ]; then
      case ":$EXTRA:" in *":$pkg:"*) ;; *) EXTRA="${EXTRA:+$EXTRA:}$pkg" ;; esac
    fi
    # the support library's compat part (under BGABanner's ViewPager) holds androidx.core's resources in
    # formats aapt rejects beside them: its R class gets the same resources, from androidx.core's
    case "$name" in support-compat-*) continue ;; esac
    # some AARs carry their resource folders at the top instead of under res/
    if [ ! -d "$dir/res" ] && [ -d "$dir/values" ]; then
      mkdir -p "$dir/res"
      for r in "$dir"/anim "$dir"/color "$dir"/drawable* "$dir"/layout* "$dir"/menu "$dir"/mipmap* "$dir"/raw "$dir"/values* "$dir"/xml; do
        [ -d "$r" ] && mv "$r" "$dir/res/"
      done
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # AAPT2-era values that aapt 1 rejects: <id name=".."/> (aapt 1 wants <item type="id">) and a
      # format on an android: attribute inside <declare-styleable> (aapt 1 reads it as a redefinition)
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i \
        -e 's|<id name=|<item type="id" name=|g' -e 's|</id>|</item>|g' \
        -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' \
        -e 's|<attr name="\(android:[^"]*\)" format="[^"]*"|<attr name="\1"|g' {} +
      # aapt 1 cannot resolve a forward @id/ reference inside one XML file: make every reference @+id/
      find "$dir/res" -name '*.xml' ! -path '*/values*/*' -exec sed -i -e 's|"@id/|"@+id/|g' {} +
      set -- "$@" -S "$dir/res"
    fi
  done
done

for scope in main test; do
  dir="$BUILD/aar-classes/$scope"
  mkdir -p "$dir"
  rm -f "$dir/META-INF/MANIFEST.MF"
  if [ "$scope" = main ]; then dest="$BUILD/classes"; else dest="$BUILD/test-classes"; fi
  mkdir -p "$dest"
  cp -R "$dir/." "$dest/"
done

# assets: those of the AARs, then the app's (the app wins)
ASSETS="$OUT/assets"
mkdir -p "$ASSETS"
for dir in "$AARS"/*/assets "$SRC_MAIN/assets"; do
  [ -d "$dir" ] && cp -R "$dir/." "$ASSETS/"
done
[ -n "$(ls -A "$ASSETS")" ] && set -- "$@" -A "$ASSETS"

aapt package -f -m --auto-add-overlay --no-version-vectors --no-crunch \
  -M "$SRC_MAIN/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  ${EXTRA:+--extra-packages "$EXTRA"} \
  -F "$OUT/resources.ap_" \
  "$@"

cp "$SRC_MAIN/AndroidManifest.xml" "$OUT/AndroidManifest.xml"
{
  echo "android_merged_manifest=$OUT/AndroidManifest.xml"
  echo "android_resource_apk=$OUT/resources.ap_"
  echo "android_merged_assets=$ASSETS"
  echo "android_custom_package=$APP_PACKAGE"
} > "$CFG/test_config.properties"
