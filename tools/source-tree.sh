#!/usr/bin/env bash
# Lays out the Java sources that javac compiles: $2/java is src/main/java as symbolic links,
# less the first-commit files named in build-exclusions.txt (so that javac can't pull them in
# through its source path either).   $1 project basedir   $2 build directory (target)
set -euo pipefail
BASE=$1; TARGET=$2
rm -rf "$TARGET/java"; mkdir -p "$TARGET"
cp -rs "$BASE/src/main/java" "$TARGET/java"
{ grep -v '^\s*\(#\|$\)' "$BASE/build-exclusions.txt" || true; } | cut -f1 | sed 's|^src/main/java/||' \
  | (cd "$TARGET/java" && xargs -r rm -f --)
