#!/usr/bin/env bash
# Builds the app and runs its tests under Robolectric: bash build.sh [maven arguments]
# Needs Debian's aapt and android-framework-res (see .ci/run).
set -euo pipefail
cd "$(dirname "$0")"
out=target/android
mkdir -p "$out"

# The Kotlin Android Extensions compiler plugin, relocated for kotlin-maven-plugin.
mvn -B -q -f tools/android-extensions/pom.xml package

# The support library's AARs, and androidx.test:monitor for Robolectric.
rm -rf "$out/aars"
mvn -B -q dependency:copy-dependencies -DincludeTypes=aar -Dmdep.prependGroupId=true -DoutputDirectory="$out/aars"
res=() packages=()
rm -rf "$out/classes" && mkdir -p "$out/classes" "$out/r"
for aar in "$out"/aars/*.aar; do
    dir="${aar%.aar}"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$out/classes"; fi
    done
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done

# R classes for the app and every library, and the compiled resources that Robolectric reads.
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$out/r" -F "$out/resources.ap_"
javac -nowarn -d "$out/classes" $(find "$out/r" -name R.java)
jar cf "$out/libs.jar" -C "$out/classes" .

mkdir -p "$out/config/com/android/tools"
cat > "$out/config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=com.sa30.office
PROPS

mvn -B test "$@"
