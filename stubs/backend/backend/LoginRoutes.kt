package backend

import java.util.UUID

/** The string field [name] of the request body, or null when it is missing or JSON null. */
private fun BackendServer.Request.text(name: String): String? = body.get(name)?.takeIf { !it.isJsonNull }?.asString

private fun BackendServer.Request.flag(name: String): Boolean? = body.get(name)?.takeIf { !it.isJsonNull }?.asBoolean

/** Why the service refuses a password, or null when it takes it. */
private fun passwordProblem(password: String): String? =
    if (password.length < 6) "The password must have at least 6 characters" else null

/** Sign-in, sign-up, the e-mail's status, the account's profiles (and choosing one) and the user's policy choices. */
fun BackendServer.loginRoutes() {
    route("POST", "/v2/enduser/account/Login") { r ->
        val email = r.text("email").orEmpty()
        val token = login(email, r.text("password").orEmpty()) ?: return@route error(400, "Wrong e-mail or password")
        val user = users.values.first { it.email.equals(email, true) && it.password == r.text("password") }
        data(loginAnswer(token, user, user.profiles > 1))
    }
    route("POST", "/v2/enduser/account/ChooseProfile") { r ->
        val user = r.user ?: return@route error(401, "Not signed in")
        val userId = r.text("userId").orEmpty()
        val token = chooseProfile(user, userId) ?: return@route error(404, "No such profile")
        data(loginAnswer(token, users.getValue(userId), false))
    }
    route("POST", "/v2/enduser/account/Register") { r ->
        val email = r.text("email").orEmpty().trim()
        val password = r.text("password").orEmpty()
        if (!email.contains('@')) return@route error(400, "Enter a valid e-mail")
        if (users.values.any { it.email.equals(email, true) }) return@route error(409, "This e-mail is already registered")
        passwordProblem(password)?.let { return@route error(400, it) }
        if (r.flag("termsAccepted") != true) return@route error(400, "The privacy policy must be accepted")
        val name = listOfNotNull(r.text("firstName"), r.text("lastName")).joinToString(" ").trim()
        val user = BackendServer.User(
            "user-" + UUID.randomUUID(), email, password, name, true, 1,
            mutableListOf(), mutableMapOf(), mutableMapOf()
        )
        user.marketingPolicy = r.flag("marketingPolicy")
        user.phoneNumber = r.text("phoneNumber")
        users[user.userId] = user
        data(mapOf("userId" to user.userId))
    }
    route("GET", "/v2/enduser/account/EmailStatus") { r ->
        val email = r.query("email") ?: return@route error(400, "No e-mail")
        data(mapOf("registered" to users.values.any { it.email.equals(email.trim(), true) }))
    }
    route("POST", "/v2/enduser/account/ValidatePassword") { r ->
        val problem = passwordProblem(r.text("password").orEmpty())
        data(mapOf("isValid" to (problem == null), "message" to problem))
    }
    route("GET", "/v2/enduser/account/Accounts") { r ->
        val user = r.user ?: return@route error(401, "Not signed in")
        data(users.values.filter { it.email.equals(user.email, true) }
            .map { mapOf("userId" to it.userId, "name" to it.name, "email" to it.email) })
    }
    route("GET", "/v2/enduser/user/ChainInfo") { r ->
        val user = r.user ?: return@route error(401, "Not signed in")
        data(chainInfo(user))
    }
    route("POST", "/v2/enduser/user/SaveProfile") { r ->
        val user = r.user ?: return@route error(401, "Not signed in")
        val name = listOfNotNull(r.text("firstName"), r.text("lastName")).joinToString(" ").trim()
        if (name.isNotEmpty()) user.name = name
        r.text("phoneNumber")?.let { user.phoneNumber = it }
        r.flag("termsAccepted")?.let { if (it) user.policyAccepted = true }
        data(chainInfo(user))
    }
    route("POST", "/v2/enduser/user/AcceptMarketingPolicy") { r ->
        val user = r.user ?: return@route error(401, "Not signed in")
        if (r.flag("termsAccepted") == true) user.policyAccepted = true
        user.marketingPolicy = r.flag("marketingPolicy") ?: return@route error(400, "No marketing choice")
        // The token of the e-mail that confirms a marketing opt-in; empty when the user opted out.
        data(if (user.marketingPolicy == true) UUID.randomUUID().toString() else "")
    }
}

private fun loginAnswer(token: String, user: BackendServer.User, multipleUsers: Boolean) = mapOf(
    "token" to token, "userId" to user.userId, "name" to user.name,
    "policyAccepted" to user.policyAccepted, "marketingPolicy" to user.marketingPolicy, "hasMultipleUsers" to multipleUsers
)

private fun chainInfo(user: BackendServer.User) = mapOf(
    "userId" to user.userId, "email" to user.email,
    "firstName" to user.name.substringBefore(' '), "lastName" to user.name.substringAfter(' ', ""),
    "phoneNumber" to user.phoneNumber, "privacyPolicyAccepted" to user.policyAccepted,
    "marketingPolicy" to user.marketingPolicy
)
