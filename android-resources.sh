#!/usr/bin/env bash
# Called by Maven (initialize): unpacks the AARs that maven-dependency-plugin copied to target/aars and
# target/test-aars, puts their classes on the class paths (target/classes, test-only ones in
# target/test-classes) and compiles the app's resources together with theirs with Debian's aapt,
# giving R for the app, for com.evnelia.free and for each library, and target/resources.ap_.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")" && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
unpacked=$target/aar
mkdir -p "$unpacked" "$target/classes" "$target/test-classes"

# Copies of AAR resources that aapt1 and the API-29 framework cannot read as they come.
patch_res() {
    local res=$1
    find "$res" -maxdepth 1 -type d -regex '.*-v[3-9][0-9]\(-.*\)?' -exec rm -rf {} +
    find "$res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#(<attr name="android:[A-Za-z]+") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[A-Za-z]+")#<attr \1#g' \
        -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
    find "$res" \( -path '*/layout*/*.xml' -o -path '*/menu*/*.xml' -o -path '*/xml*/*.xml' \) \
        -exec sed -i 's#"@id/#"@+id/#g' {} +
}

unpack() {
    local aar=$1 classes=$2 dir
    dir=$unpacked/$(basename "$aar" .aar)
    [ -d "$dir" ] && return 0
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    [ -d "$dir/res" ] && patch_res "$dir/res"
    return 0
}

resources=(-S "$base/src/main/res")
packages=com.evnelia.free
for aar in "$target"/aars/*.aar; do
    unpack "$aar" "$target/classes"
    dir=$unpacked/$(basename "$aar" .aar)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        resources+=(-S "$dir/res")
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    fi
done
for aar in "$target"/test-aars/*.aar; do
    [ -f "$target/aars/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

generated=$target/generated-sources/r
stamp=$target/resources.ap_
if [ -f "$stamp" ] && [ -z "$(find "$base/src/main/res" "$base/src/main/AndroidManifest.xml" -newer "$stamp" -print -quit)" ]; then
    exit 0
fi
rm -rf "$generated"
mkdir -p "$generated"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" "${resources[@]}" \
    -J "$generated" --extra-packages "$packages" -F "$stamp"
