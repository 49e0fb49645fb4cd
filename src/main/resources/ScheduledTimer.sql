-- The timers of the basic scheduling module (DatabaseSchedulerStorage)
CREATE TABLE IF NOT EXISTS ScheduledTimer (
    timer VARCHAR(64) NOT NULL PRIMARY KEY,
    spec VARCHAR NOT NULL,
    due BIGINT NOT NULL
);
