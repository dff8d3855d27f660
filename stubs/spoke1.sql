-- Data of the stand-in server SPOKE1.
INSERT INTO STATUS VALUES('SPOKE1', 5);
INSERT INTO ADMINS VALUES('ADMIN', 'passw0rd', 'NO', 'YES', 'STRICT'), ('IBM-OC-HUB1', 'monitor1', 'NO', 'YES', 'STRICT');
