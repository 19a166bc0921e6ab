// The write actor's script, filled in as a template with the session's servletURL and sessionID:
// each cell with an editor gets a text input; the submit button posts the inputs' values.
(function() {
    var cells = [];
    var tds = document.querySelectorAll("td[editor]");
    for (var i = 0; i < tds.length; i++) {
        var editor = JSON.parse(tds[i].getAttribute("editor"));
        var input = document.createElement("input");
        input.type = "text";
        input.style.width = "100%";
        input.value = editor.value == null ? "" : editor.value;
        tds[i].appendChild(input);
        cells.push({editor: editor, input: input});
    }
    var message = document.createElement("span");
    var button = document.createElement("button");
    button.type = "button";
    button.innerHTML = "Submit";
    button.onclick = function() {
        var cellValues = {};
        for (var i = 0; i < cells.length; i++) {
            var index = cells[i].editor.reportIndex;
            cellValues[index] = cellValues[index] || {};
            cellValues[index][cells[i].editor.location] = cells[i].input.value;
        }
        var xhr = new XMLHttpRequest();
        xhr.open("POST", "${servletURL}?op=fr_write&cmd=submit_w_report&sessionID=${sessionID}");
        xhr.setRequestHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        xhr.onload = function() {
            if (xhr.status != 200) {
                message.textContent = "Error " + xhr.status;
                return;
            }
            var answer = JSON.parse(xhr.responseText);
            var texts = [];
            for (var i = 0; answer.verify && i < answer.verify.length; i++) {
                texts.push(answer.verify[i].message);
            }
            message.textContent = answer.success ? "Submitted." : (texts.length > 0 ? texts.join("; ") : answer.message);
        };
        xhr.send("cellValues=" + encodeURIComponent(JSON.stringify(cellValues)));
    };
    var bar = document.createElement("div");
    bar.appendChild(button);
    bar.appendChild(message);
    document.body.insertBefore(bar, document.body.firstChild);
})();
