#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar: their classes go into
# target/classes, and one aapt run over the app's and their resources makes every R class and
# target/resources.ap_, the resource package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
resources=()
packages=()
for aar in target/aar/*.aar
do
    folder=${aar%.aar}
    rm -rf "$folder"
    unzip -q "$aar" -d "$folder"
    for jar in "$folder"/classes.jar "$folder"/libs/*.jar
    do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d target/classes; fi
    done
    if [ -d "$folder/res" ]
    then
        # aapt v1 takes no <id name="..."/> shorthand.
        find "$folder/res" -name '*.xml' -path '*/values*' -exec sed -i 's|<id name="\([^"]*\)"[^/]*/>|<item type="id" name="\1"/>|g' {} +
        resources+=(-S "$folder/res")
    fi
    if [ -s "$folder/R.txt" ]
    then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$folder/AndroidManifest.xml" | head -n 1)")
    fi
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml -S src/main/res "${resources[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J target/generated-sources/r -F target/resources.ap_
