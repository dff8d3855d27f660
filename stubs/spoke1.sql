-- Data of the stand-in server SPOKE1.
INSERT INTO STATUS VALUES('SPOKE1', 'AIX', 8, 1, 4, 0, 10);
INSERT INTO DB VALUES(10000, 2500);
INSERT INTO ADMINS VALUES('ADMIN', 'passw0rd', 'NO', 'YES', 'STRICT'), ('IBM-OC-HUB1', 'monitor1', 'NO', 'YES', 'STRICT');
-- An alert of NODE2 5 days ago, the same day as one on the hub.
INSERT INTO BACKUPS VALUES('NODE2', DATEADD(DAY, -5, LOCALTIMESTAMP), 70000, 4, 'YES', 'NO');
