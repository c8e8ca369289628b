// Stand-in for the app's content server: a real parse-server (npm package parse-server 9.x) on
// PostgreSQL, with @parse/fs-files-adapter keeping the Parse files on disk. start.sh runs it
// (cwd-independent) and seed.js fills it. It listens on 127.0.0.1:1337 at /parse only.
'use strict';

const path = require('path');
const fs = require('fs');

const HERE = __dirname;
const LOGS_DIR = path.join(HERE, 'run', 'logs');
// parse-server's default logger starts at require time; keep it out of the source folder.
process.env.PARSE_SERVER_LOGS_FOLDER = LOGS_DIR;
const HOST = '127.0.0.1';
const PORT = 1337;
const MOUNT = '/parse';

const PG_PORT = process.env.PG_PORT || '5432';
const PG_USER = process.env.PG_USER || 'photopop';
const PG_PASSWORD = process.env.PG_PASSWORD || 'photopop';
const PG_DB = process.env.PG_DB || 'photopop_parse';

// fs-files-adapter writes to "files/" relative to the working directory, so the process works
// in data/ (git-ignored) and the Parse files end up in data/files/.
const DATA_DIR = path.join(HERE, 'data');
fs.mkdirSync(DATA_DIR, { recursive: true });
process.chdir(DATA_DIR);

const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

async function main() {
  const server = new ParseServer({
    appId: 'photoPopAppId',
    clientKey: 'photoPopClientKey',
    // For seed.js only; accepted from this machine's loopback only.
    masterKey: 'photoPopMasterKey',
    masterKeyIps: ['127.0.0.1', '::1'],
    serverURL: `http://${HOST}:${PORT}${MOUNT}`,
    databaseURI: `postgres://${PG_USER}:${PG_PASSWORD}@127.0.0.1:${PG_PORT}/${PG_DB}`,
    filesAdapter: new FSFilesAdapter(),
    // The file keeps the name it was uploaded with, so its URL is
    // http://127.0.0.1:1337/parse/files/photoPopAppId/<name>: a JSON's base URL + image name.
    preserveFileName: true,
    logsFolder: LOGS_DIR,
    logLevel: 'warn',
  });
  await server.start();

  const app = express();
  app.use(MOUNT, server.app);
  const http = app.listen(PORT, HOST, () => {
    console.log(`parse-server (content server stand-in) at http://${HOST}:${PORT}${MOUNT}`);
  });
  http.on('error', (e) => {
    console.error(e);
    process.exit(1);
  });
  const shutdown = () => {
    http.close(() => process.exit(0));
    setTimeout(() => process.exit(0), 3000).unref();
  };
  process.on('SIGTERM', shutdown);
  process.on('SIGINT', shutdown);
}

main().catch((e) => {
  console.error('parse-server failed to start:', e);
  process.exit(1);
});
