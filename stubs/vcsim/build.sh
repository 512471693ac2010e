#!/bin/sh
# Builds the vSphere stand-in (main.go) into <folder>/vcsim with Debian's Go and govmomi
# (GOPATH /usr/share/gocode, no network). Usage: build.sh <folder>
set -e
mkdir -p "$1"
[ -x "$1/vcsim" ] && [ "$1/vcsim" -nt "$(dirname "$0")/main.go" ] && exit 0
cd "$(dirname "$0")"
GOPATH=/usr/share/gocode GO111MODULE=off GOFLAGS= GOCACHE="$1/gocache" go build -o "$1/vcsim" main.go
