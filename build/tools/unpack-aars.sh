#!/bin/bash
# Usage: unpack-aars.sh AAR_FILES_DIR AARS_OUT_DIR CLASSES_OUT_DIR
# Each X.aar -> AARS_OUT_DIR/X/ (res/, AndroidManifest.xml, R.txt, classes.jar, ...);
# every classes.jar and libs/*.jar is extracted into CLASSES_OUT_DIR (META-INF skipped but for Kotlin's module files).
set -euo pipefail
IN=$1; OUT=$2; CLS=$3
rm -rf "$OUT"; mkdir -p "$OUT" "$CLS"
for f in "$IN"/*.aar; do
  n=$(basename "$f" .aar); mkdir -p "$OUT/$n"
  unzip -q -o "$f" -d "$OUT/$n"
  for j in "$OUT/$n/classes.jar" "$OUT/$n"/libs/*.jar; do
    [ -f "$j" ] && { unzip -qq -o "$j" -d "$CLS" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; }   # 11: jar holds only META-INF (KMP umbrella AARs)
    # Kotlin finds top-level functions (lifecycleScope, ...) through the jar's META-INF/*.kotlin_module
    # (not Play services' internal ones: their metadata is newer than this Kotlin reads).
    [ -f "$j" ] && { unzip -qq -o "$j" 'META-INF/*.kotlin_module' -x 'META-INF/java.*' 'META-INF/third_party.*' -d "$CLS" 2>/dev/null || true; }
  done
done
echo "unpacked $(ls "$OUT" | wc -l) AARs"
