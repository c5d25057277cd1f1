-- Schema of the CiteSeer database that querydb.Database reads (HSQLDB 1.8).
-- CACHED tables keep their rows in <path>.data, the file Database(String) checks for.
-- authors.id and relations.id hold the id of the document; relations.type is 1 for an incoming
-- and 2 for an outgoing link, relations.uri the id of the other document.
CREATE CACHED TABLE documents (id INTEGER PRIMARY KEY, dt DATE, title VARCHAR, description VARCHAR, contributor VARCHAR, format VARCHAR, source VARCHAR, language VARCHAR);
CREATE CACHED TABLE authors (id INTEGER, name VARCHAR, address VARCHAR, affiliation VARCHAR);
CREATE CACHED TABLE relations (id INTEGER, type INTEGER, uri INTEGER);
