// Shared by the game and menu pages.
function show(id) {
    document.getElementById(id).hidden = false;
}

function hide(id) {
    document.getElementById(id).hidden = true;
}

// Main calls this after a purchase with the new score.
function updateScore(newScore) {
    document.getElementById("score").textContent = newScore;
}
