#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R and the resource APK with Debian's aapt.
# Maven copies the AARs to target/aar/main (main code) and target/aar/all (tests too) first.
set -euo pipefail
FRAMEWORK=$1
cd "$(dirname "$0")/.."
T=$PWD/target
X=$T/aar/unpacked
rm -rf "$X" "$T/generated-sources/r"
mkdir -p "$X" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/android"

res=() packages=()
# Dependents first: the first -S that holds a resource wins.
for aar in $(ls "$T"/aar/all/*.aar | awk '/material/{print 0, $0; next} /preference|constraintlayout/{print 1, $0; next} /appcompat/{print 2, $0; next} {print 3, $0}' | sort -n | cut -d' ' -f2); do
    name=$(basename "$aar" .aar)
    dir=$X/$name
    unzip -q -o "$aar" -d "$dir"
    out=$T/classes
    [ -f "$T/aar/main/$name.aar" ] || out=$T/test-classes
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
    if [ -d "$dir/res" ]; then
        # aapt v1 does not read three forms that these AARs use.
        find "$dir/res" -name '*.xml' -exec perl -0pi -e '
            s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
            s/"\@id\//"\@+id\//g if $ARGV =~ m{/layout[^/]*/};
            s{<attr\b([^>]*)>}{my $a = $1; $a =~ s/\s+format="[^"]*"// if $a =~ /name="android:/; "<attr$a>"}ge;
        ' {} +
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res "${res[@]}" \
    -J "$T/generated-sources/r" --custom-package com.jaltavio --extra-packages "$extra" \
    -F "$T/android/resources.ap_"

mkdir -p "$T/android/assets"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$T/android/assets
android_resource_apk=$T/android/resources.ap_
android_custom_package=com.jaltavio
PROPS
