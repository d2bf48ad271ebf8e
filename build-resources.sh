#!/usr/bin/env bash
# Build step run by Maven at generate-sources (see pom.xml). It unpacks the AAR dependencies listed
# by maven-dependency-plugin (classes into target/classes, test-only ones into target/test-classes),
# links the app's resources and theirs with Debian's aapt into R.java and target/resources.ap_, and
# writes the test config through which Robolectric finds that resource APK.
set -euo pipefail
framework=$1
t=$PWD/target
rm -rf "$t/aars" "$t/generated-sources/r"
mkdir -p "$t/aars" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

res=(-S src/main/res)
packages=()

unpack() {
    local dir=$t/aars/$(basename "$1" .aar)
    unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then
            unzip -qo "$jar" -d "$2" -x 'META-INF/*' 2> /dev/null || [ $? -eq 11 ]
        fi
    done
    if [ "$2" = "$t/classes" ] && [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    fi
}

main=$(tr ':' '\n' < "$t/aars-main.txt")
for aar in $main; do
    unpack "$aar" "$t/classes"
done
for aar in $(tr ':' '\n' < "$t/aars-test.txt"); do
    grep -qxF "$aar" <<< "$main" || unpack "$aar" "$t/test-classes"
done

# What aapt v1 refuses in the libraries' resources, mended in the unpacked copies.
find "$t/aars" -path '*/res/values*' -name '*.xml' -exec sed -i \
    -e 's/<id name=/<item type="id" name=/g' \
    -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
find "$t/aars" -path '*/res/layout*' -name '*.xml' -exec sed -i -e 's/"@id\//"@+id\//g' {} +

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -I "$framework" "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.norlerio.henterimusic
EOF
