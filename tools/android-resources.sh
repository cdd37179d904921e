#!/usr/bin/env bash
# Build step (run by Maven's antrun plugin): unpacks the aars that copy-dependencies put in
# $1/aar/{main,test}, puts their classes on the class paths, and has Debian's aapt make R for
# the app, the packages in $2 and each aar's package, with the resource apk. androidx.core's R
# is part of the sources, so it is not made again.
set -euo pipefail
target=$1 extra_packages=$2
res=()
for kind in main test; do
    out=$target/classes; [ $kind = test ] && out=$target/test-classes
    mkdir -p "$out"
    for aar in "$target"/aar/$kind/*.aar; do
        dir=${aar%.aar}
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
        if [ $kind = main ] && [ -d "$dir/res" ]; then
            # This aapt reads an id only as <item type="id">, not as the newer <id> tag.
            find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
            res+=(-S "$dir/res")
        fi
        package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
        [ $kind = main ] && [ "$package" != androidx.core ] && extra_packages+=":$package"
    done
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    -F "$target/valrodex.ap_" --extra-packages "$extra_packages"
