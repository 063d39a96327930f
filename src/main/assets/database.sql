CREATE TABLE Stage (Id INTEGER PRIMARY KEY AUTOINCREMENT, daysRequired INTEGER, daysTrainingPeriod INTEGER, enabled INTEGER, negativeLength INTEGER, negativeStart INTEGER, passed INTEGER, percentRequired INTEGER, positiveLength INTEGER, positiveStart INTEGER, topTrainingPercent INTEGER);
CREATE TABLE TrainingSession (Id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, successes INTEGER, seconds INTEGER, stage INTEGER REFERENCES Stage(Id));
INSERT INTO Stage VALUES (1, 3, 7, 1, 3, 1, 0, 60, 1, 1, 0);
INSERT INTO Stage VALUES (2, 4, 7, 0, 4, 1, 0, 70, 2, 1, 0);
INSERT INTO Stage VALUES (3, 5, 7, 0, 5, 1, 0, 80, 3, 1, 0);
INSERT INTO Stage VALUES (4, 5, 7, 0, 6, 1, 0, 90, 4, 1, 0);
