#!/usr/bin/env bash
# Build step run by Maven (pom.xml): unpacks the AARs that maven-dependency-plugin copied to
# target/aar, then Debian's aapt makes R (app and library packages) and the resource APK, and
# Robolectric is told where the app's manifest and resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
res=() pkgs=()
for kind in main test; do
    out=$T/classes; [ $kind = test ] && out=$T/test-classes
    mkdir -p $out
    for aar in $(find $T/aar/$kind -name '*.aar' | sort); do
        d=$T/aar-x/${aar#$T/aar/}; d=${d%.aar}
        [ -d $d ] || { mkdir -p $d && unzip -qo $aar -d $d; }
        for jar in $d/classes.jar $d/libs/*.jar; do
            [ -f $jar ] && unzip -qo $jar -d $out
        done
        if [ $kind = main ] && [ -s $d/R.txt ]; then
            [ -d $d/res ] && res+=(-S $d/res)
            pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
        fi
    done
done
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/generated-sources/r -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.prisanex.ringtones
END
