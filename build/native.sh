#!/bin/bash
# Builds the stand-in of the app's native library (stubs/libmelrizo) into <build dir>/native.
# usage: native.sh [BUILD_DIR]  (default target)
set -e
cd "$(dirname "$0")/.."
T=$(realpath -m "${1:-target}"); mkdir -p "$T/native"
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" stubs/libmelrizo/melrizo.c -o "$T/native/libmelrizo.so"
