/* Page helpers that the pagelet task flow's scripts call. */
var PageletUtils = {
  /* Adds the script src under the given id once; later calls for that id wait for the same load. */
  loadExternalScript: function (src, id, charset, onload, onerror) {
    var script = document.getElementById(id);
    if (script && script.loaded) {
      if (onload) onload();
      return;
    }
    if (!script) {
      script = document.createElement('script');
      script.id = id;
      script.type = 'text/javascript';
      if (charset) script.charset = charset;
      script.addEventListener('load', function () { script.loaded = true; });
      script.src = src;
      document.getElementsByTagName('head')[0].appendChild(script);
    }
    if (onload) script.addEventListener('load', onload);
    if (onerror) script.addEventListener('error', onerror);
  },
  /* Shows the message in the element with the given id. */
  printError: function (message, elementId) {
    var element = document.getElementById(elementId);
    if (element) element.textContent = message;
  }
};
