package ir.galvaren.app.data.repository
