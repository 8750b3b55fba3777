-- Schema of offtime.db, version 17, run by DatabaseHelper on a fresh install.
-- Statements end with ';'; lines starting with '-' are skipped.

-- Profiles; state 0 is in use, 1 deleted, 2 never activated.
CREATE TABLE profile (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    name TEXT,
    isMobileData INTEGER NOT NULL DEFAULT 0,
    isSoftblock INTEGER NOT NULL DEFAULT 0,
    replymsg TEXT,
    persistenceLevel INTEGER NOT NULL DEFAULT 0,
    ringtoneLevel INTEGER NOT NULL DEFAULT 0,
    autoreplyLevel INTEGER NOT NULL DEFAULT 0,
    isNotificationOff INTEGER NOT NULL DEFAULT 0,
    isCallBlocked INTEGER NOT NULL DEFAULT 0,
    isSmsBlocked INTEGER NOT NULL DEFAULT 0,
    isSyncBlocked INTEGER NOT NULL DEFAULT 0,
    isAppBlocked INTEGER NOT NULL DEFAULT 0,
    acceptUnknown INTEGER NOT NULL DEFAULT 0,
    state INTEGER NOT NULL DEFAULT 0
);

-- Calendar auto-start settings, one row per profile.
CREATE TABLE calendar_config (
    id INTEGER PRIMARY KEY,
    profileId INTEGER REFERENCES profile(id),
    isAutoStart INTEGER NOT NULL DEFAULT 0,
    isConfirmation INTEGER NOT NULL DEFAULT 0,
    isBusyEvent INTEGER NOT NULL DEFAULT 0,
    fromHour INTEGER NOT NULL DEFAULT 0,
    fromMinute INTEGER NOT NULL DEFAULT 0,
    untilHour INTEGER NOT NULL DEFAULT 0,
    untilMinute INTEGER NOT NULL DEFAULT 0,
    isWeekday INTEGER NOT NULL DEFAULT 0,
    isWeekend INTEGER NOT NULL DEFAULT 0,
    keyword TEXT
);

-- Calendars linked to a profile.
CREATE TABLE calendar_list (
    profileId INTEGER NOT NULL REFERENCES profile(id),
    calendarId INTEGER NOT NULL,
    PRIMARY KEY (profileId, calendarId)
);

-- The event list (Protocol): one JSON row per event.
CREATE TABLE event (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    type TEXT NOT NULL,
    eventdetails TEXT,
    timestamp INTEGER NOT NULL,
    isActive INTEGER NOT NULL DEFAULT 0,
    isRead INTEGER NOT NULL DEFAULT 0
);
CREATE INDEX event_timestamp ON event (timestamp);

-- Apps a profile blocks, by package name.
CREATE TABLE profile_app (
    profileId INTEGER NOT NULL REFERENCES profile(id),
    packageName TEXT NOT NULL
);

-- Contacts a profile lets through, by lookup key.
CREATE TABLE profile_contact (
    profileId INTEGER NOT NULL REFERENCES profile(id),
    lookupKey TEXT NOT NULL
);

-- Habit log: every logged event, and one row per event in the table of its type.
CREATE TABLE NEVENT (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    time INTEGER NOT NULL,
    type TEXT NOT NULL,
    phoneState INTEGER,
    lastDevOn INTEGER,
    profileStartId INTEGER
);
CREATE INDEX nevent_time ON NEVENT (time);

CREATE TABLE NPROFILESTART (
    id INTEGER PRIMARY KEY REFERENCES NEVENT(id),
    endTime INTEGER,
    profileId INTEGER,
    source TEXT
);

CREATE TABLE NPROFILEEND (
    id INTEGER PRIMARY KEY REFERENCES NEVENT(id),
    period INTEGER,
    abborted INTEGER
);

CREATE TABLE NAPPSTART (
    id INTEGER PRIMARY KEY REFERENCES NEVENT(id),
    packgName TEXT,
    blocked INTEGER
);

CREATE TABLE NAPPEND (
    id INTEGER PRIMARY KEY REFERENCES NEVENT(id),
    period INTEGER,
    appStartId INTEGER
);

CREATE TABLE NCOMSTART (
    id INTEGER PRIMARY KEY REFERENCES NEVENT(id),
    listed INTEGER,
    comType INTEGER,
    number TEXT,
    comName TEXT,
    reference TEXT,
    outgoing INTEGER,
    autoreply INTEGER,
    blocked INTEGER
);

CREATE TABLE NCOMEND (
    id INTEGER PRIMARY KEY REFERENCES NEVENT(id),
    period INTEGER,
    comStartId INTEGER
);

CREATE TABLE NDEVSTART (
    id INTEGER PRIMARY KEY REFERENCES NEVENT(id),
    period INTEGER
);

CREATE TABLE NDEVEND (
    id INTEGER PRIMARY KEY REFERENCES NEVENT(id),
    period INTEGER
);

-- Daily scores, keyed by the day's time.
CREATE TABLE scores (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    time INTEGER NOT NULL UNIQUE,
    score INTEGER NOT NULL
);

-- Apps left out of the insights.
CREATE TABLE filteredApps (
    packgName TEXT PRIMARY KEY
);

-- Goals and the last value each one was checked at.
CREATE TABLE goals (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    type TEXT NOT NULL,
    value INTEGER NOT NULL,
    flags INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE goalState (
    id INTEGER PRIMARY KEY,
    value INTEGER
);

-- Weekly schedules: start and end time of day and a bit per weekday in flags.
CREATE TABLE recurring_schedules (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    profileId INTEGER NOT NULL,
    startTime INTEGER NOT NULL,
    endTime INTEGER NOT NULL,
    flags INTEGER NOT NULL DEFAULT 0
);

-- Finished app sessions: when each began, the package and its length in seconds.
CREATE VIEW validAppUsage AS
    SELECT CAST(NEVENT.time - NAPPEND.period * 1000 AS INTEGER) AS time, NAPPSTART.packgName AS packgName, NAPPEND.period AS period
    FROM NAPPEND
    INNER JOIN NEVENT ON NEVENT.id = NAPPEND.id
    INNER JOIN NAPPSTART ON NAPPSTART.id = NAPPEND.appStartId
    WHERE NAPPEND.period > 0;

-- The same, without the apps the user filtered out.
CREATE VIEW validFilteredAppUsage AS
    SELECT time, packgName, period FROM validAppUsage
    WHERE packgName NOT IN (SELECT packgName FROM filteredApps);

-- The app session still open today, in seconds so far.
CREATE VIEW currentAppUsage AS
    SELECT strftime('%s', 'now') - (NEVENT.time / 1000) AS period
    FROM NAPPSTART INNER JOIN NEVENT ON NEVENT.id = NAPPSTART.id
    WHERE NAPPSTART.id NOT IN (SELECT appStartId FROM NAPPEND WHERE appStartId IS NOT NULL)
    AND date(NEVENT.time / 1000, 'unixepoch') = date('now')
    ORDER BY NEVENT.time DESC LIMIT 1;

-- Finished device sessions (screen on to off): when each began and its length in seconds.
CREATE VIEW validDeviceUsage AS
    SELECT CAST(NEVENT.time - NDEVEND.period * 1000 AS INTEGER) AS time, NDEVEND.period AS period
    FROM NDEVEND INNER JOIN NEVENT ON NEVENT.id = NDEVEND.id
    WHERE NDEVEND.period > 0;

-- Total app use per day, in seconds: what the daily goal measures.
CREATE VIEW dailyGoal AS
    SELECT date(time / 1000, 'unixepoch', 'localtime') AS day, sum(period) AS value
    FROM validAppUsage GROUP BY day;
