/*
 * Stand-in for the streaming library libAuTrack (not the real one): PlayAudio's natives
 * InitRadio(url), StartRadio() and StopRadio(). It opens the channel's address (any scheme:
 * scheme://host[:port]/path) with a plain TCP "GET path HTTP/1.0", reads the answer's WAV header
 * (RIFF/WAVE, PCM "fmt ", "data"), reports the format through InitAudio(freq, chan, bits), then
 * feeds the PCM that follows through m_out_bytes and OutputPCM(len). When no data arrives for
 * READ_TIMEOUT_MS, or the stream ends, it calls NetTimeOut. StopRadio, from any thread, ends the
 * stream and waits until StartRadio's loop has left OutputPCM.
 * Plain C with POSIX sockets and threads: builds with gcc on Arm and x86.
 */
#include <jni.h>
#include <errno.h>
#include <netdb.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/types.h>
#include <unistd.h>

#define READ_TIMEOUT_MS 3000
#define HEADER_MAX 8192
#define CHUNK 4096

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t idle = PTHREAD_COND_INITIALIZER;
/* Bumped by every stop: a stream opened under an older value has been stopped. */
static unsigned long generation;
/* The current stream's socket, -1 when none. */
static int sock = -1;
/* A thread reads sock (opening it or in StartRadio's loop); stop waits for it. */
static int busy;
static pthread_t owner;
/* PCM read together with the header, played first. */
static unsigned char pending[HEADER_MAX];
static int pending_len;
/* The generation under which this thread opened its stream. */
static __thread unsigned long opened;

/* Stops the current stream: the reader leaves, the socket is closed. */
static void stop(void)
{
	pthread_mutex_lock(&lock);
	generation++;
	if (sock >= 0) {
		shutdown(sock, SHUT_RDWR);
	}
	while (busy && !pthread_equal(owner, pthread_self())) {
		pthread_cond_wait(&idle, &lock);
	}
	if (sock >= 0 && !busy) {
		close(sock);
		sock = -1;
	}
	pending_len = 0;
	pthread_mutex_unlock(&lock);
}

/* Waits up to ms for data; 1 when readable, 0 on timeout, -1 on error. */
static int wait_readable(int fd, int ms)
{
	struct pollfd p;
	int r;
	p.fd = fd;
	p.events = POLLIN;
	do {
		r = poll(&p, 1, ms);
	} while (r < 0 && errno == EINTR);
	return r;
}

static int connect_to(const char *host, const char *port)
{
	struct addrinfo hints, *res, *ai;
	int fd = -1;
	memset(&hints, 0, sizeof(hints));
	hints.ai_family = AF_UNSPEC;
	hints.ai_socktype = SOCK_STREAM;
	if (getaddrinfo(host, port, &hints, &res) != 0) {
		return -1;
	}
	for (ai = res; ai != NULL; ai = ai->ai_next) {
		fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
		if (fd < 0) {
			continue;
		}
		if (connect(fd, ai->ai_addr, ai->ai_addrlen) == 0) {
			break;
		}
		close(fd);
		fd = -1;
	}
	freeaddrinfo(res);
	return fd;
}

/* Splits scheme://host[:port]/path; 0 when the address has no host. */
static int parse_url(const char *url, char *host, size_t hostlen, char *port, size_t portlen,
		char *path, size_t pathlen)
{
	const char *p = strstr(url, "://");
	const char *end, *colon;
	size_t n;
	p = p ? p + 3 : url;
	end = strchr(p, '/');
	if (end == NULL) {
		end = p + strlen(p);
	}
	colon = memchr(p, ':', end - p);
	n = (colon ? colon : end) - p;
	if (n == 0 || n >= hostlen) {
		return 0;
	}
	memcpy(host, p, n);
	host[n] = 0;
	if (colon) {
		n = end - colon - 1;
		if (n == 0 || n >= portlen) {
			return 0;
		}
		memcpy(port, colon + 1, n);
		port[n] = 0;
	} else {
		snprintf(port, portlen, "80");
	}
	snprintf(path, pathlen, "%s", *end ? end : "/");
	return 1;
}

static unsigned int le16(const unsigned char *b)
{
	return b[0] | (b[1] << 8);
}

static unsigned long le32(const unsigned char *b)
{
	return (unsigned long) b[0] | ((unsigned long) b[1] << 8) | ((unsigned long) b[2] << 16)
			| ((unsigned long) b[3] << 24);
}

/*
 * Reads the HTTP answer's head and the WAV header. On success gives the format and leaves the
 * PCM read beyond the header in pending; 0 when the answer is no 200 with a PCM WAV stream.
 */
static int read_header(int fd, int *freq, int *chan, int *bits)
{
	unsigned char buf[HEADER_MAX];
	int len = 0, body = -1, pos, have_fmt = 0;
	for (;;) {
		int n;
		if (body >= 0) {
			/* Walk the RIFF chunks read so far. */
			if (len - body >= 12) {
				if (memcmp(buf + body, "RIFF", 4) != 0 || memcmp(buf + body + 8, "WAVE", 4) != 0) {
					return 0;
				}
				pos = body + 12;
				while (len - pos >= 8) {
					unsigned long size = le32(buf + pos + 4);
					if (memcmp(buf + pos, "data", 4) == 0) {
						if (!have_fmt) {
							return 0;
						}
						pending_len = len - (pos + 8);
						memcpy(pending, buf + pos + 8, pending_len);
						return 1;
					}
					if (size > HEADER_MAX || len - (pos + 8) < (long) size) {
						if (size > HEADER_MAX) {
							return 0;
						}
						break;
					}
					if (memcmp(buf + pos, "fmt ", 4) == 0 && size >= 16) {
						if (le16(buf + pos + 8) != 1) {
							return 0;
						}
						*chan = le16(buf + pos + 10);
						*freq = le32(buf + pos + 12);
						*bits = le16(buf + pos + 22);
						have_fmt = 1;
					}
					pos += 8 + size + (size & 1);
				}
			}
		}
		if (len == HEADER_MAX || wait_readable(fd, READ_TIMEOUT_MS) != 1) {
			return 0;
		}
		n = recv(fd, buf + len, HEADER_MAX - len, 0);
		if (n <= 0) {
			return 0;
		}
		len += n;
		if (body < 0) {
			unsigned char *end = NULL;
			int i;
			for (i = 0; i + 3 < len; i++) {
				if (memcmp(buf + i, "\r\n\r\n", 4) == 0) {
					end = buf + i;
					break;
				}
			}
			if (end != NULL) {
				unsigned char *space = memchr(buf, ' ', end - buf);
				if (memcmp(buf, "HTTP/", 5) != 0 || space == NULL || end - space < 4
						|| memcmp(space + 1, "200", 3) != 0) {
					return 0;
				}
				body = (int) (end - buf) + 4;
			}
		}
	}
}

JNIEXPORT void JNICALL Java_cn_com_welterix_dolphinradio_service_PlayAudio_InitRadio(JNIEnv *env,
		jobject thiz, jstring jurl)
{
	char host[256], port[16], path[2048], request[2400];
	const char *url;
	unsigned long mine;
	int fd, ok, freq = -1, chan = -1, bits = -1;
	jmethodID init;

	stop();
	pthread_mutex_lock(&lock);
	mine = generation;
	pthread_mutex_unlock(&lock);
	opened = mine;
	if (jurl == NULL) {
		return;
	}
	url = (*env)->GetStringUTFChars(env, jurl, NULL);
	ok = parse_url(url, host, sizeof(host), port, sizeof(port), path, sizeof(path));
	(*env)->ReleaseStringUTFChars(env, jurl, url);
	if (!ok) {
		return;
	}
	fd = connect_to(host, port);
	if (fd < 0) {
		return;
	}
	pthread_mutex_lock(&lock);
	if (generation != mine) {
		pthread_mutex_unlock(&lock);
		close(fd);
		return;
	}
	sock = fd;
	busy = 1;
	owner = pthread_self();
	pthread_mutex_unlock(&lock);

	snprintf(request, sizeof(request), "GET %s HTTP/1.0\r\nHost: %s\r\nAccept: */*\r\n\r\n", path, host);
	ok = send(fd, request, strlen(request), MSG_NOSIGNAL) == (ssize_t) strlen(request)
			&& read_header(fd, &freq, &chan, &bits);

	pthread_mutex_lock(&lock);
	busy = 0;
	pthread_cond_broadcast(&idle);
	if (generation != mine) {
		/* Stopped meanwhile: the stopper closes the socket. */
		ok = 0;
	} else if (!ok) {
		close(sock);
		sock = -1;
	}
	pthread_mutex_unlock(&lock);
	if (!ok) {
		return;
	}
	init = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "InitAudio", "(III)V");
	(*env)->CallVoidMethod(env, thiz, init, freq, chan, bits);
}

JNIEXPORT void JNICALL Java_cn_com_welterix_dolphinradio_service_PlayAudio_StartRadio(JNIEnv *env,
		jobject thiz)
{
	unsigned char buf[CHUNK], first[HEADER_MAX];
	int first_len, first_pos = 0;
	jclass cls = (*env)->GetObjectClass(env, thiz);
	jfieldID bytesField = (*env)->GetFieldID(env, cls, "m_out_bytes", "[B");
	jfieldID sizeField = (*env)->GetFieldID(env, cls, "m_out_buf_size", "I");
	jmethodID output = (*env)->GetMethodID(env, cls, "OutputPCM", "(I)V");
	jmethodID timeout = (*env)->GetMethodID(env, cls, "NetTimeOut", "()V");
	int fd, lost = 0, stopped = 0;

	pthread_mutex_lock(&lock);
	if (generation != opened || sock < 0 || busy) {
		pthread_mutex_unlock(&lock);
		return;
	}
	fd = sock;
	busy = 1;
	owner = pthread_self();
	first_len = pending_len;
	memcpy(first, pending, first_len);
	pending_len = 0;
	pthread_mutex_unlock(&lock);

	for (;;) {
		jbyteArray bytes;
		int size, n;
		if (first_pos < first_len) {
			n = first_len - first_pos < CHUNK ? first_len - first_pos : CHUNK;
			memcpy(buf, first + first_pos, n);
			first_pos += n;
		} else {
			int r = wait_readable(fd, READ_TIMEOUT_MS);
			if (r != 1) {
				lost = 1;
				break;
			}
			n = recv(fd, buf, CHUNK, 0);
			if (n <= 0) {
				lost = 1;
				break;
			}
		}
		pthread_mutex_lock(&lock);
		stopped = generation != opened;
		pthread_mutex_unlock(&lock);
		if (stopped) {
			break;
		}
		bytes = (jbyteArray) (*env)->GetObjectField(env, thiz, bytesField);
		size = (*env)->GetIntField(env, thiz, sizeField);
		if (bytes == NULL) {
			break;
		}
		if (n > size) {
			n = size;
		}
		(*env)->SetByteArrayRegion(env, bytes, 0, n, (jbyte *) buf);
		(*env)->DeleteLocalRef(env, bytes);
		(*env)->CallVoidMethod(env, thiz, output, n);
		if ((*env)->ExceptionCheck(env)) {
			pthread_mutex_lock(&lock);
			stopped = generation != opened;
			pthread_mutex_unlock(&lock);
			if (stopped) {
				/* The track went away with the stop. */
				(*env)->ExceptionClear(env);
			}
			break;
		}
	}

	pthread_mutex_lock(&lock);
	busy = 0;
	pthread_cond_broadcast(&idle);
	stopped = generation != opened;
	if (!stopped) {
		close(sock);
		sock = -1;
	}
	pthread_mutex_unlock(&lock);
	if (lost && !stopped && !(*env)->ExceptionCheck(env)) {
		(*env)->CallVoidMethod(env, thiz, timeout);
	}
}

JNIEXPORT void JNICALL Java_cn_com_welterix_dolphinradio_service_PlayAudio_StopRadio(JNIEnv *env,
		jobject thiz)
{
	(void) env;
	(void) thiz;
	stop();
}
