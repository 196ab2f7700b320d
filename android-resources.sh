#!/usr/bin/env bash
# Build step (Maven's generate-sources): unpacks the classes of every AAR that Maven copied to
# target/aars onto the class path, runs Debian's aapt over the app's and the libraries' resources
# (R.java for the app and each library package, and the resource package), and writes the
# config from which Robolectric loads them.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=(-S src/main/res)
packages=()
for aar in $(find "$t/aars" -name '*.aar' | sort); do
    dir="$t/aar/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$OLDPWD/$aar")
    [ -f "$dir/classes.jar" ] && (cd "$t/classes" && jar xf "$OLDPWD/$dir/classes.jar")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    # androidx resources clash with the support library's in aapt; their R classes are still made.
    case "$aar" in */androidx/*) ;; *) [ -d "$dir/res" ] && res+=(-S "$dir/res") ;; esac
done
rm -rf "$t/classes/META-INF"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "$(printf "%s\n" "${packages[@]}" | sort -u | paste -sd:)" -A src/main/assets \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=pl.zenteno.android.skanerqr3
EOF
