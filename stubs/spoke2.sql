-- Data of the stand-in server SPOKE2.
INSERT INTO STATUS VALUES('SPOKE2', 'WINDOWS', 7, 1, 7, 0, 15);
INSERT INTO DB VALUES(8000, 1000);
INSERT INTO ADMINS VALUES('ADMIN', 'passw0rd', 'NO', 'YES', 'STRICT'), ('IBM-OC-HUB1', 'monitor1', 'NO', 'YES', 'STRICT'),
  ('OPER', 'oper', 'NO', 'NO', 'STRICT');
