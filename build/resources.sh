#!/usr/bin/env bash
# Unpacks the androidx/Glide aars (classes into target/classes, resources for aapt), makes R with
# Debian's aapt and the resource apk that Robolectric reads, and points Robolectric at them.
# Usage: resources.sh PROJECT_DIR [AAR_FILE ...]   (the pom passes every resolved aar)
set -euo pipefail
top=$1; shift
target=$top/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

res_args=(-S "$top/src/main/res")
packages=()
for aar in "$@"; do
    [[ $aar == *.aar ]] || continue
    name=$(basename "$aar" .aar)
    dir=$target/aar/$name
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -o -q "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -o -q "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
        # aapt 1 does not read aapt2's <id name="x"/> form.
        find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} + 2>/dev/null || true
        touch "$dir/.done"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

asset_args=()
[ -d "$top/src/main/assets" ] && asset_args=(-A "$top/src/main/assets")
extra=()
[ ${#packages[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")

aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" -I "$framework" \
    "${res_args[@]}" "${asset_args[@]}" "${extra[@]}" \
    -J "$target/generated-sources/r" -F "$target/app-res.apk"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$target/app-res.apk
android_custom_package=com.daldaro.pinksisly
PROPS

# The stand-in's https certificate (shopserver/HttpsTunnel: the https addresses the code names in full).
tls=$target/classes/shopserver/tls.p12
if [ ! -f "$tls" ]; then
    mkdir -p "$(dirname "$tls")"
    keytool -genkeypair -keystore "$tls" -storetype PKCS12 -storepass shopserver -keypass shopserver -alias shop \
        -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=shop server stand-in" \
        -ext "SAN=dns:*.makeshop.co.kr,dns:play.google.com" >/dev/null
fi
