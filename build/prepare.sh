#!/usr/bin/env bash
# Build step run by Maven in generate-sources (see pom.xml):
#  1. unpacks each AAR that the dependency plugin copied, and puts its classes.jar and libs/*.jar into target/classes;
#  2. links the resources with aapt (Debian's framework-res.apk as the platform) into R.java and resources.ap_;
#  3. links the sources to compile (src/main/java and stubs/src/main/java, less the excluded files) into staged-src;
#  4. writes the file by which Robolectric finds the manifest and the linked resources.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out=$1; excludes=${2:-}; skip_kotlin=${3:-false}
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/aar" "$out/classes" "$out/test-classes/com/android/tools"

for aar in "$out"/aars/*.aar; do
    name=$(basename "$aar" .aar); dir="$out/aar/$name"
    [ -d "$dir" ] && [ "$dir" -nt "$aar" ] && continue
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out/classes" -x 'META-INF/*'
    done
done

manifest=$base/src/main/AndroidManifest.xml
if [ -f "$manifest" ]; then
    res_args=(-S "$base/src/main/res"); packages=com.weltevel.tv
    for dir in "$out"/aar/*/; do
        [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
        if [ -s "$dir/R.txt" ]; then
            packages+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
        fi
    done
    rm -rf "$out/generated-sources/r"; mkdir -p "$out/generated-sources/r"
    aapt package -f -m --auto-add-overlay -M "$manifest" "${res_args[@]}" -I "$framework" \
        -J "$out/generated-sources/r" --extra-packages "$packages" -F "$out/resources.ap_"
fi

staged=$out/staged-src
rm -rf "$staged"; mkdir -p "$staged"
cp -rs "$base/src/main/java/." "$staged/"
[ -d "$base/stubs/src/main/java" ] && cp -rs "$base/stubs/src/main/java/." "$staged/"
IFS=',' read -ra skip <<< "$excludes"
for path in "${skip[@]}"; do
    path=$(echo "$path" | tr -d '[:space:]'); [ -n "$path" ] && rm -f "$staged/$path"
done
[ "$skip_kotlin" = true ] && find "$staged" -name '*.kt' -delete

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$out/resources.ap_
android_custom_package=com.ubdata.uvod
PROPS
