// Stand-in for the app's content server: fills the running parse-server (server.js) with the
// content the app queries, through its REST API and the master key (loopback only).
//   - content/<refCode>.json -> a Parse file "appxml_<refCode>.json" and one AppXML row
//     {refCode: <Number>, jsonFile: <File>, jsonChangeTag: <String, hash of the JSON>}
//   - every "*.png" named in those JSONs -> a plain one-colour PNG made here (a front layer: a band
//     on a transparent field), uploaded under that name (preserveFileName), so the JSON's base URL +
//     the name is the image's file URL
//   - content/AppSettings.json -> one AppSettings row {appId, appSettings}
// Idempotent: rows are looked up first and updated in place; duplicates and AppXML rows with no
// content file are deleted; files are overwritten under the same name.
'use strict';

const fs = require('fs');
const path = require('path');
const zlib = require('zlib');
const crypto = require('crypto');

const SERVER_URL = 'http://127.0.0.1:1337/parse';
const APP_ID = 'photoPopAppId';
const MASTER_KEY = 'photoPopMasterKey';
const FILES_PREFIX = `${SERVER_URL}/files/${APP_ID}/`;
const CONTENT_DIR = path.join(__dirname, 'content');
const READ_ONLY = {
  find: { '*': true }, get: { '*': true }, count: { '*': true },
  create: {}, update: {}, delete: {}, addField: {}, protectedFields: {},
};
const BASE_URL_KEYS = ['imageUrl', 'imageurl', 'iconUrl']; // the JSONs' base URL fields

// ---- REST ------------------------------------------------------------------------------------
async function api(method, urlPath, body, contentType = 'application/json') {
  const headers = { 'X-Parse-Application-Id': APP_ID, 'X-Parse-Master-Key': MASTER_KEY };
  if (body !== undefined) headers['Content-Type'] = contentType;
  const res = await fetch(SERVER_URL + urlPath, {
    method,
    headers,
    body: body === undefined ? undefined : Buffer.isBuffer(body) ? body : JSON.stringify(body),
  });
  const text = await res.text();
  if (!res.ok) throw new Error(`${method} ${urlPath}: HTTP ${res.status} ${text}`);
  return text ? JSON.parse(text) : {};
}

const where = (w) => `where=${encodeURIComponent(JSON.stringify(w))}`;

async function uploadFile(name, data, contentType) {
  const r = await api('POST', `/files/${encodeURIComponent(name)}`, data, contentType);
  const expected = FILES_PREFIX + encodeURIComponent(name);
  if (r.name !== name || r.url !== expected) {
    throw new Error(`file ${name} stored as ${r.name} at ${r.url}, expected ${expected}`);
  }
  return { __type: 'File', name };
}

// One row per key value: update the first match, delete any others, create if none.
async function upsert(className, key, value, fields) {
  const found = (await api('GET', `/classes/${className}?${where({ [key]: value })}&limit=1000&order=createdAt`)).results;
  for (const extra of found.slice(1)) await api('DELETE', `/classes/${className}/${extra.objectId}`);
  if (found.length) {
    await api('PUT', `/classes/${className}/${found[0].objectId}`, fields);
    return 'updated';
  }
  await api('POST', `/classes/${className}`, { [key]: value, ...fields });
  return 'created';
}

// ---- PNG: one solid colour, RGBA -------------------------------------------------------------
function crc32(buf) {
  let crc = 0xffffffff;
  for (const byte of buf) {
    crc ^= byte;
    for (let k = 0; k < 8; k++) crc = crc & 1 ? 0xedb88320 ^ (crc >>> 1) : crc >>> 1;
  }
  return (crc ^ 0xffffffff) >>> 0;
}

function pngChunk(type, data) {
  const len = Buffer.alloc(4);
  len.writeUInt32BE(data.length);
  const td = Buffer.concat([Buffer.from(type, 'ascii'), data]);
  const crc = Buffer.alloc(4);
  crc.writeUInt32BE(crc32(td));
  return Buffer.concat([len, td, crc]);
}

// Rows above `top` are left transparent (a front layer's band lies across the lower quarter).
function solidPng(width, height, rgba, top = 0) {
  const ihdr = Buffer.alloc(13);
  ihdr.writeUInt32BE(width, 0);
  ihdr.writeUInt32BE(height, 4);
  ihdr[8] = 8; // bit depth
  ihdr[9] = 6; // colour type RGBA
  const row = Buffer.alloc(1 + width * 4); // filter byte 0, then the pixels
  for (let x = 0; x < width; x++) Buffer.from(rgba).copy(row, 1 + x * 4);
  const clear = Buffer.alloc(1 + width * 4);
  const raw = Buffer.concat(Array.from({ length: height }, (_, y) => (y < top ? clear : row)));
  return Buffer.concat([
    Buffer.from([0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a]),
    pngChunk('IHDR', ihdr),
    pngChunk('IDAT', zlib.deflateSync(raw)),
    pngChunk('IEND', Buffer.alloc(0)),
  ]);
}

// The i-th image gets its own colour: hues spread by the golden ratio, two saturations, two values.
function colour(i) {
  const h = (i * 0.618033988749895) % 1;
  const s = i % 2 ? 0.55 : 0.85;
  const v = (i >> 1) % 2 ? 0.7 : 0.95;
  const f = (n) => {
    const k = (n + h * 6) % 6;
    return Math.round(255 * (v - v * s * Math.max(0, Math.min(k, 4 - k, 1))));
  };
  return [f(5), f(3), f(1)];
}

// Backgrounds, overlays and the spiral front/back layers are full-size; overlays and back layers
// are half transparent so the photo under them stays visible. A front layer passes in front of the
// subject, so it is an opaque band across the lower quarter on a transparent field. Everything
// else is an icon.
function imageFor(name, i) {
  if (/_front\.png$/.test(name)) return solidPng(256, 256, [...colour(i), 255], 192);
  const layer = /_back\.png$/.test(name) || /^overlay_\d+_\d+\.png$/.test(name);
  const big = layer || /^bg_/.test(name);
  const size = big ? 256 : 96;
  return solidPng(size, size, [...colour(i), layer ? 128 : 255]);
}

// ---- content -----------------------------------------------------------------------------
function pngNames(value, out) {
  if (typeof value === 'string' && value.endsWith('.png')) out.push(value);
  else if (value && typeof value === 'object') for (const v of Object.values(value)) pngNames(v, out);
  return out;
}

async function main() {
  const files = fs.readdirSync(CONTENT_DIR).filter((f) => /^\d+\.json$/.test(f));
  files.sort((a, b) => parseInt(a, 10) - parseInt(b, 10));
  const images = [];
  let created = 0, updated = 0;

  for (const file of files) {
    const refCode = parseInt(file, 10);
    const text = fs.readFileSync(path.join(CONTENT_DIR, file), 'utf8');
    const doc = JSON.parse(text);
    const bases = BASE_URL_KEYS.filter((k) => k in doc);
    if (bases.length !== 1 || doc[bases[0]] !== FILES_PREFIX) {
      throw new Error(`${file}: needs exactly one base URL field (${BASE_URL_KEYS}) equal to ${FILES_PREFIX}`);
    }
    for (const n of pngNames(doc, [])) if (!images.includes(n)) images.push(n);

    const jsonFile = await uploadFile(`appxml_${refCode}.json`, Buffer.from(text), 'application/json');
    const jsonChangeTag = crypto.createHash('sha1').update(text).digest('hex').slice(0, 10);
    (await upsert('AppXML', 'refCode', refCode, { jsonFile, jsonChangeTag })) === 'created' ? created++ : updated++;
  }

  // AppXML rows that no content file stands for any more.
  const codes = new Set(files.map((f) => parseInt(f, 10)));
  const all = (await api('GET', '/classes/AppXML?limit=10000&keys=refCode')).results;
  for (const row of all) if (!codes.has(row.refCode)) await api('DELETE', `/classes/AppXML/${row.objectId}`);

  for (let i = 0; i < images.length; i++) await uploadFile(images[i], imageFor(images[i], i), 'image/png');

  const settings = JSON.parse(fs.readFileSync(path.join(CONTENT_DIR, 'AppSettings.json'), 'utf8'));
  await upsert('AppSettings', 'appId', settings.appId, { appSettings: settings.appSettings });

  // Clients (the app) may read both classes; only the master key writes them.
  for (const className of ['AppXML', 'AppSettings']) await api('PUT', `/schemas/${className}`, { classLevelPermissions: READ_ONLY });

  console.log(`[parse-server] seeded: ${files.length} AppXML rows (${created} created, ${updated} updated), ` +
    `${images.length} images, AppSettings for ${settings.appId}; files at ${FILES_PREFIX}<name>`);
}

main().catch((e) => {
  console.error('[parse-server] seed failed:', e.message || e);
  process.exit(1);
});
