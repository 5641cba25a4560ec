#!/bin/bash
# Called by exec-maven-plugin in build/app (generate-sources), from the project root.
# Usage: prepare.sh ANDROID_LIBS_TARGET_DIR
#  -> build/app/target/src: src/main/java less the files listed in build/exclude-permanent.txt
#  -> build/app/target/aapt/resources.ap_ (ids pinned to the committed R.java files)
#  -> build/app/target/generated-sources/aapt/**/R.java for library packages (not the committed ones)
#  -> build/app/target/generated-test-resources/aapt/com/android/tools/test_config.properties for Robolectric
set -eo pipefail
T=$(cd "$(dirname "$0")" && pwd); LIBS=$1; B=$PWD/build/app/target
rm -rf "$B/src"; mkdir -p "$B/src"
sed 's/#.*//; s/[[:space:]]*$//' build/exclude-permanent.txt | grep -v '^$' | sed 's#^#/#' > "$B/excludes.txt"
rsync -a --exclude-from="$B/excludes.txt" src/main/java/ "$B/src/"
PKG=$(grep -o 'package="[^"]*"' src/main/AndroidManifest.xml | head -1 | cut -d'"' -f2)
PKGDIR=src/main/java/$(echo "$PKG" | tr . /)
"$T/link_pinned.sh" "$LIBS" src/main "$B/aapt" $PKGDIR/R.java src/main/java/androidx/viewpager/R.java src/main/java/com/google/android/play/corecommon/R.java
rm -rf "$B/generated-sources/aapt"; mkdir -p "$B/generated-sources/aapt"
python3 "$T/gen_lib_r.py" "$B/aapt/R.txt" "$LIBS/aars" "$B/generated-sources/aapt" androidx.viewpager com.google.android.play.corecommon "$PKG"
P=$B/generated-test-resources/aapt/com/android/tools; mkdir -p "$P"
cat > "$P/test_config.properties" <<PROPS
android_resource_apk=$B/aapt/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$PKG
PROPS
