#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AARs that copy-dependencies left in target/aar,
# puts their classes in target/aar-classes, builds the merged resource table with Debian's aapt
# (target/resources.apk) and the R classes of the libraries' packages (target/r), and writes what
# Robolectric and the stream stand-in need: test_config.properties, the hosts file and the keys.
set -euo pipefail
target=target
rm -rf "$target/aar-x" "$target/aar-classes" "$target/r"
mkdir -p "$target/aar-x" "$target/aar-classes" "$target/r" "$target/test-classes/com/android/tools"
res=() packages=()
for aar in "$target"/aar/*.aar; do
    dir="$target/aar-x/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/aar-classes"; fi
    done
    if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
# aapt1 reads neither aapt2's <id name="x"/> nor android:lStar, which its framework lacks.
find "$target/aar-x" -path '*/res/values*' -name '*.xml' -exec \
    sed -i -e 's|<id name="\([^"]*\)"\s*/>|<item name="\1" type="id"/>|g' -e '/"android:lStar"/d' {} +
framework=/usr/share/android-framework-res/framework-res.apk
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$framework" -F "$target/resources.apk" -J "$target/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
# The hand-written R of the app is the one compiled.
rm "$target/r/com/weltelio/radio/R.java"
sed -i 's|^\(\s*public static final int \)ColorStateListItem_lStar\( = [0-9]*;\)|&\n\1ColorStateListItem_android_lStar\2|' \
    "$target/r/androidx/core/R.java"

here=$(pwd)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_resource_apk=$here/$target/resources.apk
android_custom_package=com.weltelio.radio
EOF
# STREAM_URL's host is this machine, served by stubs/StreamServer.java with a self-signed key.
echo "127.0.0.1 stream.radio.example" > "$target/hosts"
if [ ! -f "$target/trust.p12" ]; then
    keytool -genkeypair -alias stream -keyalg RSA -validity 3650 -dname CN=stream.radio.example \
        -ext SAN=dns:stream.radio.example -keystore "$target/stream.p12" -storepass changeit
    keytool -exportcert -alias stream -keystore "$target/stream.p12" -storepass changeit \
        -file "$target/stream.crt"
    keytool -importcert -noprompt -alias stream -file "$target/stream.crt" \
        -keystore "$target/trust.p12" -storepass changeit
fi
