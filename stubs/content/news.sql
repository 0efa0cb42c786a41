DROP TABLE IF EXISTS news;
CREATE TABLE news (id INTEGER PRIMARY KEY, title TEXT, body TEXT);
INSERT INTO news (id, title, body) VALUES (1, 'Season opener', 'The team opens the season at home on Saturday.');
INSERT INTO news (id, title, body) VALUES (2, 'The coach''s view', 'The coach speaks about the squad and the weeks ahead.');
INSERT INTO news (id, title, body) VALUES (3, 'New signing', 'A new forward joins the club on a two-year contract.');
