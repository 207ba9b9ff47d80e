#!/bin/bash
# Run by Maven (antrun, generate-sources) with java.home as $1: unpacks the AARs that
# copy-dependencies put in target/aar (main ones into target/classes, test-only ones into
# target/aar/test-classes, which surefire adds to the test class path), compiles src/main/res
# with the main AARs' res through Debian's aapt into R sources and the resource package that
# Robolectric loads, and builds the native stand-ins.
set -e
t=target
mkdir -p $t/aar/unpacked $t/aar/test-classes $t/classes $t/generated-sources/r $t/native
res=()
pkgs=()
for aar in $t/aar/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/unpacked/$name
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    out=$t/aar/test-classes
    if [ -e "$t/aar/main/$name.aar" ]; then
        out=$t/classes
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -qqo "$jar" -x 'META-INF/*' -d $out 2>/dev/null
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r -F $t/resources.ap_

# fmod and stlport_shared: nothing of theirs is called from Java, so empty libraries do.
gcc -shared -fPIC -o $t/native/libfmod.so -x c /dev/null
gcc -shared -fPIC -o $t/native/libstlport_shared.so -x c /dev/null
gcc -shared -fPIC -I"$1/include" -I"$1/include/linux" -o $t/native/libexample.so \
    stubs/native/example.c -lmp3lame -lpthread
