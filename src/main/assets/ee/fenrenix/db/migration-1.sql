CREATE TABLE event (id TEXT PRIMARY KEY, channel_id TEXT, title TEXT, startTime INTEGER, endTime INTEGER, shortSynopsis TEXT, longSynopsis TEXT)
CREATE INDEX event_startTime ON event (startTime)
CREATE INDEX event_endTime ON event (endTime)
CREATE INDEX event_channel_id ON event (channel_id)
CREATE VIRTUAL TABLE title_index USING fts4(title)
CREATE TRIGGER event_title_insert AFTER INSERT ON event BEGIN INSERT INTO title_index (rowid, title) VALUES (new.rowid, new.title); END
CREATE TRIGGER event_title_delete AFTER DELETE ON event BEGIN DELETE FROM title_index WHERE rowid = old.rowid; END
