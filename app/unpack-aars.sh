#!/usr/bin/env bash
# Unpacks the classes of every AAR in $1 (classes.jar and libs/*.jar) into the class folder $2.
set -euo pipefail
mkdir -p "$2"
tmp=$(mktemp -d)
for aar in "$1"/*.aar; do
  rm -rf "${tmp:?}"/*
  unzip -qo "$aar" 'classes.jar' 'libs/*.jar' -d "$tmp" || [ $? -eq 11 ]   # 11: no such entry
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]; fi
  done
done
rm -rf "$tmp"
