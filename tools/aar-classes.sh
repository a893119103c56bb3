#!/bin/sh
# usage: aar-classes.sh AAR_DIR DEST_DIR
# Unzips classes.jar (and libs/*.jar) of every AAR in AAR_DIR into DEST_DIR (target/classes or target/test-classes).
set -e
for aar in "$1"/*.aar; do
  [ -f "$aar" ] || continue
  dir="${aar%.aar}"; rm -rf "$dir"; unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
  done
done
