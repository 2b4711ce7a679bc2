// The spinner shown over a web figure while it is rotated: a plain box that shows the view
// angles, drawn in the figure's frame.
var spinnerBase = '';
var spinnerElement = null;
var spinnerWidth = 0;
var spinnerHeight = 0;

function loadSpinnerFrom(path) {
    spinnerBase = path;
    spinnerElement = document.createElement('div');
    spinnerElement.style.position = 'absolute';
    spinnerElement.style.visibility = 'hidden';
    spinnerElement.style.border = '1px solid gray';
    spinnerElement.style.font = '12px sans-serif';
    spinnerElement.style.textAlign = 'center';
    document.body.appendChild(spinnerElement);
}

function setSpinnerAspectRatio(width, height) {
    spinnerWidth = width / 4;
    spinnerHeight = height / 4;
}

function showSpinner(x, y) {
    if (null != spinnerElement) {
        spinnerElement.style.left = (x - spinnerWidth / 2) + 'px';
        spinnerElement.style.top = (y - spinnerHeight / 2) + 'px';
        spinnerElement.style.width = spinnerWidth + 'px';
        spinnerElement.style.height = spinnerHeight + 'px';
        spinnerElement.style.visibility = 'visible';
    }
}

function hideSpinner() {
    if (null != spinnerElement) {
        spinnerElement.style.visibility = 'hidden';
    }
}

function setSpinnerAngle(azimuth, elevation) {
    if (null != spinnerElement) {
        spinnerElement.innerHTML = 'az ' + Math.round(azimuth) + ' el ' + Math.round(elevation);
    }
}
