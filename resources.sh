#!/bin/bash
# Run by Maven: puts the classes of the AARs in target/aar on the classpath, makes R and the resource APK
# with Debian's aapt, and tells Robolectric where they are.
set -e
cd "$(dirname "$0")/target"
res=()
packages=
for aar in aar/*.aar; do
    d=${aar%.aar}
    unzip -qo "$aar" -d "$d"
    unzip -qo "$d/classes.jar" -d classes
    if [ -d "$d/res" ]; then
        res+=(-S "$d/res")
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
    fi
done
mkdir -p r test-classes/com/android/tools
aapt package -f -m -J r -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" --auto-add-overlay \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${packages#:}" -F resources.apk
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/../src/main/AndroidManifest.xml" "$PWD/resources.apk" \
    > test-classes/com/android/tools/test_config.properties
