// Draws the recent reports handed to setData as bars: one row per report, date, bar and count.
function drawChart(datas, unit) {
    var max = 1;
    datas.forEach(function (d) { max = Math.max(max, Number(d.num)); });
    var html = '';
    datas.forEach(function (d) {
        html += '<div class="row"><span class="date">' + d.time + '</span>'
            + '<span class="bar" style="width:' + Math.round(Number(d.num) * 60 / max) + '%"></span>'
            + '<span>' + d.num + unit + '</span></div>';
    });
    document.getElementById('chart').innerHTML = html;
}
