#!/usr/bin/env bash
# Asset build step run by exec-maven-plugin in generate-sources:
#   build-assets.sh SRC_ASSETS_DIR GTFS_DIR OUT_ASSETS_DIR
# Copies SRC_ASSETS_DIR into OUT_ASSETS_DIR, then builds the GTFS database RideCATS.db from the
# CSV files in GTFS_DIR (schema of the queries in ExistingDBHelper) and writes
# OUT_ASSETS_DIR/RideCATS.db.zip holding the single entry RideCATS.db.
# Needs Debian's sqlite3 and zip packages. Skips the database when the zip is newer than its inputs.
set -euo pipefail
[ $# -eq 3 ] || { echo "usage: $0 SRC_ASSETS_DIR GTFS_DIR OUT_ASSETS_DIR" >&2; exit 2; }
src=$1 gtfs=$2 out=$3
for tool in sqlite3 zip; do
  command -v "$tool" >/dev/null 2>&1 || { echo "build-assets.sh: needs Debian's '$tool' package" >&2; exit 1; }
done

mkdir -p "$out"
[ -d "$src" ] && cp -R "$src/." "$out/"

zipfile=$out/RideCATS.db.zip
if [ -f "$zipfile" ] && [ -z "$(find "$gtfs" "$0" -newer "$zipfile" -print -quit)" ]; then
  exit 0
fi

work=$(mktemp -d)
trap 'rm -rf "$work"' EXIT
gtfs=$(cd "$gtfs" && pwd)
sqlite3 "$work/RideCATS.db" >/dev/null <<EOF
PRAGMA journal_mode=DELETE;
PRAGMA user_version=0;
CREATE TABLE routes(route_id TEXT PRIMARY KEY, route_short_name TEXT, route_long_name TEXT NOT NULL,
                    route_desc TEXT, route_type INTEGER);
CREATE TABLE stops(stop_id TEXT PRIMARY KEY, stop_name TEXT NOT NULL, stop_lat REAL NOT NULL, stop_lon REAL NOT NULL);
CREATE TABLE calendar(service_id TEXT PRIMARY KEY, monday INTEGER, tuesday INTEGER, wednesday INTEGER,
                      thursday INTEGER, friday INTEGER, saturday INTEGER, sunday INTEGER,
                      start_date TEXT, end_date TEXT);
CREATE TABLE trips(trip_id TEXT PRIMARY KEY, route_id TEXT, service_id TEXT,
                   trip_headsign TEXT NOT NULL, shape_id TEXT NOT NULL);
CREATE TABLE stop_times(trip_id TEXT, arrival_time TEXT, stop_id TEXT, stop_sequence INTEGER);
CREATE TABLE shapes(shape_id TEXT, shape_pt_lat REAL, shape_pt_lon REAL, shape_pt_sequence INTEGER);
.mode csv
.import --skip 1 $gtfs/routes.txt routes
.import --skip 1 $gtfs/stops.txt stops
.import --skip 1 $gtfs/calendar.txt calendar
.import --skip 1 $gtfs/trips.txt trips
.import --skip 1 $gtfs/stop_times.txt stop_times
.import --skip 1 $gtfs/shapes.txt shapes
CREATE INDEX stop_times_stop ON stop_times(stop_id);
CREATE INDEX stop_times_trip ON stop_times(trip_id);
CREATE INDEX trips_route ON trips(route_id);
CREATE INDEX shapes_shape ON shapes(shape_id);
VACUUM;
EOF
(cd "$work" && zip -q -X RideCATS.db.zip RideCATS.db)
mv "$work/RideCATS.db.zip" "$zipfile"
