#!/bin/sh
# Builds the kernel32/psapi stand-in (win32.c) into <folder>: libkernel32.so and libpsapi.so.
set -e
out=${1:-target/native}
mkdir -p "$out"
gcc -shared -fPIC -O2 -o "$out/libkernel32.so" "$(dirname "$0")/win32.c"
cp "$out/libkernel32.so" "$out/libpsapi.so"
