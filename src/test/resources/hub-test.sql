-- The tests' hub: SPOKE1 on the tests' port; SPOKEX, a name whose server (SPOKE2) reports
-- another name; SPOKE3, a server below version 6.3.4.0; SPOKE9, monitored but never started.
UPDATE SERVERS SET LL_ADDRESS = '15501' WHERE SERVER_NAME = 'SPOKE1';
INSERT INTO SERVERS VALUES('SPOKEX', 'localhost', '15502', 'NO'), ('SPOKE3', 'localhost', '15503', 'NO'),
  ('SPOKE9', 'localhost', '15509', 'YES');
