// Stand-in for LiteHttp's parameter model marker (obfuscated com.litesuits.a.j.b.e), which is not
// served by any package registry. A request model implements it; HttpHelper sends the model's
// fields as request parameters, each under its @d name or else its field name.
package com.litesuits.a.j.b;

public interface e {
}
