#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the androidx AARs that Maven copied to target/, puts
# their classes on the class paths and runs Debian's aapt over the app's and the AARs' resources,
# giving R (target/generated-sources/r) and the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf "$t/aar" "$t/aar-test" "$t/aar-test-classes" "$t/generated-sources/r" "$t/test-config"
mkdir -p "$t/aar" "$t/aar-test" "$t/classes" "$t/aar-test-classes" "$t/generated-sources/r" \
    "$t/test-config/com/android/tools"

unpack() { # unpack AAR-DIR UNZIP-DIR CLASSES-DIR
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$2/$(basename "$aar" .aar)"
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$3"
        done
    done
    return 0
}
unpack "$t/aar-files" "$t/aar" "$t/classes"
unpack "$t/aar-test-files" "$t/aar-test" "$t/aar-test-classes"

# aapt 10 cannot read <id name="x"/> in values files.
find "$t/aar" -path '*/res/values*' -name '*.xml' -exec \
    sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +

res_args=(-S src/main/res)
packages=()
for dir in "$t"/aar/*/; do
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"

root=$(pwd)
cat > "$t/test-config/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$t/resources.ap_
android_custom_package=com.dalsarix.halloweenphotoeditor
EOF
