#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (and target/aar-test), puts their classes on the
# class paths, and runs Debian's aapt over the app's and the AARs' resources: R classes and
# target/roadsigns.ap_ (resources and assets, which Robolectric loads).
set -euo pipefail
cd "$(dirname "$0")/.."
res=(-S src/main/res) pkgs=()
unpack() { # aar, folder for its classes
    local d=${1%.aar}
    rm -rf "$d" && unzip -q -o "$1" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
    [ ! -d "$d/res" ] || res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
}
for aar in target/aar/*.aar; do unpack "$aar" target/classes; done
for aar in target/aar-test/*.aar; do
    [ -f "target/aar/${aar##*/}" ] || unpack "$aar" target/test-classes
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J target/generated-sources/r -F target/roadsigns.ap_
