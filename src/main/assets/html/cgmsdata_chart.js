/*
 * 血糖曲线：两个页面共用。Java 端调用：
 *   show(动态血糖JSON, 指尖血糖JSON, 窗口起, 窗口止, 全部起, 全部止, 餐前低限, 餐前高限, 餐后高限, 随机高限)（均为字符串）
 *   addData(时间毫秒, 血糖值)   setXRange(窗口起, 窗口止)
 * JSON 为 [{"x": 时间毫秒, "y": mmol/L}]；值为 0 的读数不画。手指左右拖动可在全部范围内移动窗口。
 */
var cgData = [], refData = [];
var xWinStart = 0, xWinEnd = 1, xTotalStart = 0, xTotalEnd = 1;
var limits = [];

function show(cg, ref, winStart, winEnd, totalStart, totalEnd, lowBefore, highBefore, highAfter, highAny) {
    cgData = JSON.parse(cg);
    refData = JSON.parse(ref);
    xWinStart = Number(winStart);
    xWinEnd = Number(winEnd);
    xTotalStart = Number(totalStart);
    xTotalEnd = Number(totalEnd);
    limits = [Number(lowBefore), Number(highBefore), Number(highAfter), Number(highAny)];
    draw();
}

function addData(t, v) {
    cgData.push({x: t, y: v});
    if (t > xTotalEnd) xTotalEnd = t;
    draw();
}

function setXRange(a, b) {
    xWinStart = a;
    xWinEnd = b;
    if (a < xTotalStart) xTotalStart = a;
    if (b > xTotalEnd) xTotalEnd = b;
    draw();
}

function draw() {
    var canvas = document.getElementById('chart');
    var ratio = window.devicePixelRatio || 1;
    canvas.width = window.innerWidth * ratio;
    canvas.height = window.innerHeight * ratio;
    var c = canvas.getContext('2d');
    c.scale(ratio, ratio);
    var w = window.innerWidth, h = window.innerHeight;
    var left = 30, right = w - 10, top = 10, bottom = h - 20;
    var yMax = 15;
    for (var i = 0; i < cgData.length; i++) yMax = Math.max(yMax, Math.ceil(cgData[i].y));
    function px(x) { return left + (x - xWinStart) / (xWinEnd - xWinStart) * (right - left); }
    function py(y) { return bottom - y / yMax * (bottom - top); }

    c.clearRect(0, 0, w, h);
    c.font = '10px sans-serif';
    c.fillStyle = '#888';
    c.strokeStyle = '#ddd';
    c.lineWidth = 1;
    for (var y = 0; y <= yMax; y += 5) {
        c.fillText(String(y), 4, py(y) + 4);
        line(c, left, py(y), right, py(y));
    }
    var hour = 3600 * 1000;
    for (var t = Math.ceil(xWinStart / hour) * hour; t <= xWinEnd; t += hour) {
        var d = new Date(t);
        if (d.getHours() % 2 != 0) continue;
        c.fillText(d.getHours() + ':00', px(t) - 12, h - 6);
        line(c, px(t), top, px(t), bottom);
    }
    c.strokeStyle = '#f0a030';
    for (var k = 0; k < limits.length; k++) line(c, left, py(limits[k]), right, py(limits[k]));

    c.save();
    c.beginPath();
    c.rect(left, top, right - left, bottom - top);
    c.clip();
    var points = cgData.slice().sort(function (a, b) { return a.x - b.x; });
    c.strokeStyle = '#2a7ae2';
    c.lineWidth = 2;
    c.beginPath();
    var drawing = false;
    for (var j = 0; j < points.length; j++) {
        if (points[j].y <= 0) { drawing = false; continue; }
        if (drawing) c.lineTo(px(points[j].x), py(points[j].y));
        else c.moveTo(px(points[j].x), py(points[j].y));
        drawing = true;
    }
    c.stroke();
    c.fillStyle = '#e23a2a';
    for (var r = 0; r < refData.length; r++) {
        c.beginPath();
        c.arc(px(refData[r].x), py(refData[r].y), 4, 0, 2 * Math.PI);
        c.fill();
    }
    c.restore();
}

function line(c, x0, y0, x1, y1) {
    c.beginPath();
    c.moveTo(x0, y0);
    c.lineTo(x1, y1);
    c.stroke();
}

var touchX = null;
window.onload = function () {
    var canvas = document.getElementById('chart');
    canvas.addEventListener('touchstart', function (e) { touchX = e.touches[0].clientX; });
    canvas.addEventListener('touchmove', function (e) {
        var span = xWinEnd - xWinStart;
        var shift = (touchX - e.touches[0].clientX) / window.innerWidth * span;
        touchX = e.touches[0].clientX;
        var start = Math.max(xTotalStart, Math.min(xTotalEnd - span, xWinStart + shift));
        setXRange(start, start + span);
        e.preventDefault();
    });
    draw();
};
window.onresize = draw;
