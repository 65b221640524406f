#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into <build>/aars, puts their classes where javac and surefire look,
# makes R and the resource package with Debian's aapt, and writes the file through which Robolectric finds
# the app. Argument: the build directory.
set -euo pipefail
T=$1
ROOT=$(cd "$(dirname "$0")/.." && pwd)
FW=/usr/share/android-framework-res/framework-res.apk
RES_DIRS=()
LIB_PACKAGES=()

# $1: aars/main or aars/test; $2: classes or test-classes
unpack() {
    for aar in "$T/aars/$1"/*.aar; do
        [ -f "$aar" ] || continue
        local d="$T/aar/$(basename "$aar" .aar)"
        if [ ! -f "$d/.done" ]; then
            rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
            if [ -d "$d/res" ]; then
                # The AARs' res is written for aapt2; Debian's aapt needs three rewrites.
                find "$d/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e \
                    's/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
                     s{(<declare-styleable.*?</declare-styleable>)}{my $s=$1; $s=~s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g;
                     $s=~s/<attr format="[^"]*"\s+(name="android:)/<attr $1/g; $s}gse' {} +
                find "$d/res" -name '*.xml' -not -path '*/values*' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
            fi
            touch "$d/.done"
        fi
        mkdir -p "$T/$2"
        for jar in "$d/classes.jar" "$d"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$T/$2"
        done
        if [ "$1" = main ]; then
            [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES_DIRS+=(-S "$d/res")
            LIB_PACKAGES+=("$(perl -ne 'if (/package="([^"]+)"/) { print $1; exit }' "$d/AndroidManifest.xml")")
        fi
    done
    return 0
}

unpack main classes
unpack test test-classes

GEN="$T/generated-sources/r"
rm -rf "$GEN" && mkdir -p "$GEN"
ASSETS=()
[ -d "$ROOT/src/main/assets" ] && ASSETS=(-A "$ROOT/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" "${RES_DIRS[@]}" "${ASSETS[@]}" \
    -I "$FW" -J "$GEN" -F "$T/effects.ap_"

# Only the app's R is generated; each library's R inherits its fields, so its nested classes lose final.
APP_R="$GEN/com/velrimex/effects/R.java"
perl -pi -e 's/public static final class/public static class/' "$APP_R"
TYPES=$(perl -ne 'print "$1\n" if /public static class (\w+)/' "$APP_R")
for pkg in $(printf '%s\n' "${LIB_PACKAGES[@]}" | sort -u); do
    [ "$pkg" = com.velrimex.effects ] && continue
    dir="$GEN/${pkg//.//}"
    mkdir -p "$dir"
    {
        echo "package $pkg;"
        echo "public final class R {"
        for t in $TYPES; do echo "    public static class $t extends com.velrimex.effects.R.$t {}"; done
        echo "}"
    } > "$dir/R.java"
done

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/effects.ap_
android_custom_package=com.velrimex.effects
EOF
