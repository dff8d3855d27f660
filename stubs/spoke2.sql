-- Data of the stand-in server SPOKE2.
INSERT INTO STATUS VALUES('SPOKE2', 5);
INSERT INTO ADMINS VALUES('ADMIN', 'passw0rd', 'NO', 'YES', 'STRICT'), ('IBM-OC-HUB1', 'monitor1', 'NO', 'YES', 'STRICT');
