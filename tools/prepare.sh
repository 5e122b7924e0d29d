#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (jetifying the support-library ones), puts their classes
# where javac and surefire see them, merges their assets with the app's (the app's win), and runs Debian's
# aapt once for R and the resource APK Robolectric loads.
# Argument: the jetifier's class path (from exec-maven-plugin).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || { echo "prepare.sh: needs Debian's aapt and android-framework-res" >&2; exit 1; }
mkdir -p "$T/jetified" "$T/aars" "$T/classes" "$T/generated-sources/r" "$T/classes/com/android/tools"

jet=()
for aar in "$T"/aar/core-0.9.6.0.aar "$T"/aar/library-1.4.2.aar "$T"/aar/material-1.2.5.aar "$T"/aar/library-2.1.4.aar; do
    out="$T/jetified/$(basename "$aar")"
    [ "$out" -nt "$aar" ] || jet+=("$aar" "$out")
done
[ ${#jet[@]} -eq 0 ] || java -cp "$1" tools/Jetify.java "${jet[@]}"

res=(); pkgs=()
rm -rf "$T/assets"; cp -r src/main/assets "$T/assets"
for aar in "$T"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    [ -f "$T/jetified/$name.aar" ] && aar="$T/jetified/$name.aar"
    dir="$T/aars/$name"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes" -x 'META-INF/*' >/dev/null
        done
    fi
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    [ -d "$dir/assets" ] && cp -rn "$dir/assets/." "$T/assets/"
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -0 mp3 \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A "$T/assets" \
    -I "$FRAMEWORK" --extra-packages "$extra" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"

top=$(pwd)
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$top/$T/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/$T/assets
android_custom_package=com.brarira.training.sixpack
PROPS
